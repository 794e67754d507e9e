package com.alvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Typeface;

import com.alvinix.font.RobotoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    @Test
    public void robotoTextViewGetsTheTypefaceOfItsAttribute() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RobotoTextView black = new RobotoTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.typeface, "0").build());
        RobotoTextView plain = new RobotoTextView(activity, Robolectric.buildAttributeSet().build());

        assertEquals(900, black.getTypeface().getWeight());
        assertEquals(400, plain.getTypeface().getWeight());
        assertSame(RobotoTextView.getTypeface(activity, 0), black.getTypeface());
        assertNotSame(black.getTypeface(), plain.getTypeface());
    }
}
