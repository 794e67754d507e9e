/*
 * Interpolates between two ARGB colour ints for Android animations, blending red, green and blue
 * in an approximately linear light space instead of on the stored values directly; getInstance
 * hands out one shared instance, which works because the evaluator keeps no state.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class GammaArgbEvaluator implements TypeEvaluator {

    private static final GammaArgbEvaluator INSTANCE = new GammaArgbEvaluator();

    public static GammaArgbEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object start, Object end) {
        // start and end must be boxed Integer colours or the cast throws; each channel is scaled
        // to 0..1, and red, green and blue are raised to the power 2.2 while alpha stays as is.
        int startInt = (Integer) start;
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = ((startInt >> 16) & 0xff) / 255.0f;
        float startG = ((startInt >> 8) & 0xff) / 255.0f;
        float startB = (startInt & 0xff) / 255.0f;
        startR = (float)Math.pow(startR, 2.2);
        startG = (float)Math.pow(startG, 2.2);
        startB = (float)Math.pow(startB, 2.2);

        int endInt = (Integer) end;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = ((endInt >> 16) & 0xff) / 255.0f;
        float endG = ((endInt >> 8) & 0xff) / 255.0f;
        float endB = (endInt & 0xff) / 255.0f;
        endR = (float)Math.pow(endR, 2.2);
        endG = (float)Math.pow(endG, 2.2);
        endB = (float)Math.pow(endB, 2.2);

        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        a = a * 255.0f;
        // Converting back with exponent 1/2.2: halfway from opaque black to white gives
        // 0.5^(1/2.2) ≈ 0.7297, times 255 rounds to 186, so the result is 0xFFBABABA rather than
        // 0xFF808080.
        r = (float)Math.pow(r, 1.0 / 2.2) * 255.0f;
        g = (float)Math.pow(g, 1.0 / 2.2) * 255.0f;
        b = (float)Math.pow(b, 1.0 / 2.2) * 255.0f;

        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
