/*
 * Subclass of GestureImageView that adds no behaviour and offers only the Context constructor, for
 * creating the view in code.
 */
package com.dalravia.slk.SmartPark.activity;

import android.content.Context;

import com.polites.android.GestureImageView;

public class ShowZoomImageView extends GestureImageView {

    public ShowZoomImageView(Context context) {
        super(context);
    }
}
