package com.dalravia.slk.SmartPark.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's fake TabActivity shadow so the framework's own tab code runs. */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivity {
}
