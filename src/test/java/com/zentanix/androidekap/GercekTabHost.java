package com.zentanix.androidekap;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: lets the framework's own TabHost run (Robolectric's default shadow puts the tab
 * headers outside the TabWidget), registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class GercekTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class GercekTabSpec {
    }
}
