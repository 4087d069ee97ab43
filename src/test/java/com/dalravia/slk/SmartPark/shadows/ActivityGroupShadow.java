package com.dalravia.slk.SmartPark.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's fake ActivityGroup shadow so tab activities are really created. */
@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends ShadowActivity {
}
