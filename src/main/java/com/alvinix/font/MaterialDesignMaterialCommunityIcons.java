/*
 * Text view that renders with a community icon font loaded from the app's assets. The Typeface is
 * created once into a static field and shared by every instance; layout-editor previews skip
 * loading it.
 */
package com.alvinix.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

public class MaterialDesignMaterialCommunityIcons extends AppCompatTextView {

	public MaterialDesignMaterialCommunityIcons(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaterialDesignMaterialCommunityIcons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (isInEditMode())
			return;

		loadTypeface();
	}

	private static Typeface typeface;

	private void loadTypeface() {
		if ( typeface == null) {
			typeface = Typeface.createFromAsset(getContext().getAssets(), "iconify/android-comm.ttf");
		}
		setTypeface( typeface );
	}
}
