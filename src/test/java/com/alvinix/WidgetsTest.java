package com.alvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.alvinix.avi.AVLoadingIndicatorView;
import com.alvinix.font.RobotoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * NATIVE graphics mode makes the views draw real pixels into the bitmaps, which getPixel and
 * sameAs compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    @Test
    public void loadingIndicatorDrawsItsFigureAndAnimatesWhileVisible() {
        // With the choreographer paused, animation frames advance only when idle() moves the main
        // looper's clock.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AVLoadingIndicatorView lines = indicator(activity, 13);
        AVLoadingIndicatorView spinner = indicator(activity, 22);

        Bitmap bars = snapshot(lines);
        Bitmap dots = snapshot(spinner);
        // The two attribute values draw different figures: one covers the centre pixel, while the
        // other leaves it clear and covers a point near the top.
        assertEquals(Color.RED, bars.getPixel(45, 45));
        assertEquals(Color.TRANSPARENT, dots.getPixel(45, 45));
        assertEquals(Color.RED, dots.getPixel(45, 9));
        assertFalse(bars.sameAs(dots));

        idle();
        // 240 ms of frames must change the drawing, or the indicator is not animating.
        assertFalse(bars.sameAs(snapshot(lines)));

        lines.setVisibility(View.GONE);
        // Once the view is GONE, further frames must leave the drawing unchanged.
        Bitmap stopped = snapshot(lines);
        idle();
        assertTrue(stopped.sameAs(snapshot(lines)));

        lines.setVisibility(View.VISIBLE);
        idle();
        assertFalse(stopped.sameAs(snapshot(lines)));
    }

    @Test
    public void robotoTextViewGetsTheTypefaceOfItsAttribute() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RobotoTextView black = new RobotoTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.typeface, "0").build());
        RobotoTextView plain = new RobotoTextView(activity, Robolectric.buildAttributeSet().build());

        // Attribute value "0" gives weight 900, and without the attribute the view gets weight
        // 400.
        assertEquals(900, black.getTypeface().getWeight());
        assertEquals(400, plain.getTypeface().getWeight());
        // The typeface is cached, so the same instance comes back for the same value.
        assertSame(RobotoTextView.getTypeface(activity, 0), black.getTypeface());
        assertNotSame(black.getTypeface(), plain.getTypeface());
    }

    private static AVLoadingIndicatorView indicator(Activity activity, int type) {
        AVLoadingIndicatorView view = new AVLoadingIndicatorView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicator, String.valueOf(type))
                .addAttribute(R.attr.indicator_color, "#ff0000").build());
        // Exactly 90 px each way, matching the 90 x 90 bitmap in snapshot, so the pixel
        // coordinates line up.
        int spec = View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 90, 90);
        return view;
    }

    private static Bitmap snapshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void idle() {
        // 15 frames of 16 ms each advance the clock by 240 ms.
        for (int frame = 0; frame < 15; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
