/*
 * Both setSelection variants note whether the requested position equals the current one before
 * delegating. The base Spinner fires its listener only when the selection changes, so for a repeat
 * choice secimBildir calls the listener directly.
 */
package com.zentanix.androidekap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** Spinner that calls its OnItemSelectedListener even when the already selected item is chosen again. */
public class NDSpinner extends Spinner {

    public NDSpinner(Context context) {
        super(context);
    }

    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // The check must come before super, because afterwards the position always matches.
        boolean ayniSecim = position == getSelectedItemPosition();
        super.setSelection(position);
        if (ayniSecim)
            secimBildir(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean ayniSecim = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (ayniSecim)
            secimBildir(position);
    }

    private void secimBildir(int position) {
        // With no listener set, nothing is notified.
        if (getOnItemSelectedListener() != null)
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
