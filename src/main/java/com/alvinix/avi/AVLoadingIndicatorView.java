/*
 * Custom Android view that draws a loading animation by handing all drawing and animation to an
 * Indicator object chosen from an XML attribute. Construction reads the type and color attributes,
 * builds one fill Paint and picks one IndicatorStyle class. onMeasure sizes the view around a 45
 * dp default, and onDraw passes the canvas and paint to the indicator. The animation is started
 * once, on the first layout, and the initialized flag records that. Later window attach, detach
 * and visibility changes switch the indicator between START, CANCEL and END.
 */
package com.alvinix.avi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.alvinix.R;
import unnamed.Indicator;
import unnamed.IndicatorStyle17;
import unnamed.IndicatorStyle2;
import unnamed.IndicatorStyle3;
import unnamed.IndicatorStyle5;
import unnamed.IndicatorStyle1;
import unnamed.IndicatorStyle26;
import unnamed.IndicatorStyle27;
import unnamed.IndicatorStyle6;
import unnamed.IndicatorStyle7;
import unnamed.IndicatorStyle16;
import unnamed.IndicatorStyle15;
import unnamed.IndicatorStyle12;
import unnamed.IndicatorStyle13;
import unnamed.IndicatorStyle14;
import unnamed.IndicatorStyle11;
import unnamed.IndicatorStyle10;
import unnamed.IndicatorStyle9;
import unnamed.IndicatorStyle8;
import unnamed.IndicatorStyle18;
import unnamed.IndicatorStyle19;
import unnamed.IndicatorStyle20;
import unnamed.IndicatorStyle21;
import unnamed.IndicatorStyle22;
import unnamed.IndicatorStyle23;
import unnamed.IndicatorStyle24;
import unnamed.IndicatorStyle25;
import unnamed.IndicatorStyle4;
import unnamed.IndicatorStyle0;

public class AVLoadingIndicatorView extends View {
    /**
     * Chosen once by createIndicator and bound to this view; every drawing and animation call
     * below goes through it.
     */
    Indicator indicator;
    Paint paint;

    /**
     * Set true in the first onLayout, so onAttachedToWindow only restarts an animation that a
     * layout pass has already started once.
     */
    private boolean initialized; //Has the animation been started?

    int indicatorType;
    int indicatorColor;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    /**
     * Scales dp by the display density and truncates toward zero; at density 2.75, 45 dp gives
     * 123.75, cast down to 123 px.
     */
    private int dpToPx(int dp) {
        Resources r = getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int) (dp * metrics.density);
    }

    /**
     * Picks a size per MeasureSpec mode: EXACTLY takes the parent's size, AT_MOST caps the default
     * by it, and UNSPECIFIED keeps the default. With a 90 px default, AT_MOST 60 yields 60,
     * AT_MOST 200 yields 90, and EXACTLY 200 yields 200.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            result = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {//wrap_content
                result = Math.min(defaultSize, specSize);
            } else {
                result = defaultSize;
            }

        }
        return result;
    }

    private void initAttributes(AttributeSet attributeSet, int defStyleAttr) {
        // Index 0 of the styleable array is read as the indicator type (default 0) and index 1 as
        // the color (default white); the array is recycled before the paint is built from that
        // color.
        final TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.AVLoadingIndicatorView);

        indicatorType = a.getInt(0, 0);
        indicatorColor = a.getColor(1, Color.WHITE);

        a.recycle();

        // One anti-aliased fill Paint is built here and reused for every frame the indicator
        // draws.
        paint = new Paint();
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        createIndicator();
    }

    /**
     * Maps the type values 0 to 27 onto the matching IndicatorStyle class, then lets the indicator
     * initialize against this view; only those 28 values assign a new indicator.
     */
    private void createIndicator() {
        switch (indicatorType) {
            case 0:
                indicator = new IndicatorStyle0();
                break;
            case 1:
                indicator = new IndicatorStyle1();
                break;
            case 2:
                indicator = new IndicatorStyle2();
                break;
            case 3:
                indicator = new IndicatorStyle3();
                break;
            case 4:
                indicator = new IndicatorStyle4();
                break;
            case 5:
                indicator = new IndicatorStyle5();
                break;
            case 6:
                indicator = new IndicatorStyle6();
                break;
            case 7:
                indicator = new IndicatorStyle7();
                break;
            case 8:
                indicator = new IndicatorStyle8();
                break;
            case 9:
                indicator = new IndicatorStyle9();
                break;
            case 10:
                indicator = new IndicatorStyle10();
                break;
            case 11:
                indicator = new IndicatorStyle11();
                break;
            case 12:
                indicator = new IndicatorStyle12();
                break;
            case 13:
                indicator = new IndicatorStyle13();
                break;
            case 14:
                indicator = new IndicatorStyle14();
                break;
            case 15:
                indicator = new IndicatorStyle15();
                break;
            case 16:
                indicator = new IndicatorStyle16();
                break;
            case 17:
                indicator = new IndicatorStyle17();
                break;
            case 18:
                indicator = new IndicatorStyle18();
                break;
            case 19:
                indicator = new IndicatorStyle19();
                break;
            case 20:
                indicator = new IndicatorStyle20();
                break;
            case 21:
                indicator = new IndicatorStyle21();
                break;
            case 22:
                indicator = new IndicatorStyle22();
                break;
            case 23:
                indicator = new IndicatorStyle23();
                break;
            case 24:
                indicator = new IndicatorStyle24();
                break;
            case 25:
                indicator = new IndicatorStyle25();
                break;
            case 26:
                indicator = new IndicatorStyle26();
                break;
            case 27:
                indicator = new IndicatorStyle27();
                break;

            default:
                break;
        }
        indicator.initialize(this);
    }

    void startAnimation() {
        indicator.start();
    }

    void drawIndicator(Canvas canvas) {
        indicator.draw(canvas, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requires both the first-layout start and current visibility, so a view reattached while
        // hidden stays stopped.
        if (initialized && getVisibility() == VISIBLE) {
            indicator.setAnimationStatus(Indicator.Action.START);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels on every detach, whether or not the animation was ever started.
        indicator.setAnimationStatus(Indicator.Action.CANCEL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Layout can run many times; only the first pass starts the animation and later ones leave
        // it alone.
        if (!initialized) {
            initialized = true;
            startAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // Both axes start from the same 45 dp default, so a wrap_content view is square unless the
        // parent limits one side.
        width = measureSize(dpToPx(45), widthMeasureSpec);
        height = measureSize(dpToPx(45), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setVisibility(int v) {
        // Acts only on a real change: VISIBLE sends START, GONE or INVISIBLE sends END, and
        // passing the current value again does nothing.
        if (getVisibility() != v) {
            super.setVisibility(v);

            if (v != GONE && v != INVISIBLE) {
                indicator.setAnimationStatus(Indicator.Action.START);
            } else {
                indicator.setAnimationStatus(Indicator.Action.END);
            }
        }
    }
}
