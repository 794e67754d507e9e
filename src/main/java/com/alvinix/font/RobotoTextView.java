/*
 * Text view that applies one of two Roboto typefaces from assets, picked by a style number given
 * in XML or through setRobotoTypeface. Both typefaces are created lazily and cached in static
 * fields of TypefaceHolder, so every instance shares them; layout-editor previews skip the lookup.
 */
package com.alvinix.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.alvinix.R;
import android.support.v7.widget.AppCompatTextView;

public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode())
            return;

        applyAttributes(attrs);
    }

    public static class TypefaceHolder {
        private static Typeface regularTypeface;
        private static Typeface blackTypeface;
    }

    private Typeface typefaceForStyle(int textStyle) {
        return getTypeface(getContext(), textStyle);
    }

    /**
     * Only style 0 maps to the black weight; any other number, including the default 13, gets the
     * regular one. The first call for each weight reads the asset and caches it for all later
     * calls.
     */
    public static Typeface getTypeface( Context context, int textStyle ) {
        if ( textStyle == 0 ) {
            if (TypefaceHolder.blackTypeface == null) {
                TypefaceHolder.blackTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
            }
            return TypefaceHolder.blackTypeface;
        } else {
            if (TypefaceHolder.regularTypeface == null) {
                TypefaceHolder.regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            }
            return TypefaceHolder.regularTypeface;
        }
    }

    private void applyAttributes(AttributeSet attrs) {
        // 13 is the fallback when no attributes are given or index 0 of the styleable array is
        // unset, and it resolves to the regular typeface.
        int textStyle = 13;
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            textStyle = arr.getInt(0, 13);
            arr.recycle();
        }

        Typeface typeface = typefaceForStyle(textStyle);
        setTypeface(typeface);
    }

    public void setRobotoTypeface(int textStyle) {
        Typeface typeface = typefaceForStyle(textStyle);
        setTypeface(typeface);
    }

    public void setText(RobotoTextView textView) {

    }

}
