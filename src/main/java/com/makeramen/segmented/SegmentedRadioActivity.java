/*
 * Puts a segmented radio group on screen and shows a toast naming which of its two known buttons
 * was checked. The activity registers itself as the group's listener in onCreate.
 */
package com.makeramen.segmented;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zentanix.androidekap.R;

public class SegmentedRadioActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	SegmentedRadioGroup segmentedGroup;
	Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_ihale_arama);
 
		segmentedGroup = (SegmentedRadioGroup) findViewById(R.id.segment_text);
		segmentedGroup.setOnCheckedChangeListener(this);
		
		// One toast is made up front and reused, so each new choice replaces its text instead of
		// stacking toasts.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == segmentedGroup) {
			if (checkedId == R.id.button_one) {
				toast.setText("One");
				toast.show();
			} else if (checkedId == R.id.button_two) {
				toast.setText("Two");
				toast.show();
			}
		}
	}
}
