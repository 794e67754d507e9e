// Stands in for AVLoadingIndicatorView's BallClipRotatePulseIndicator (never published): a pulsing ball inside two arcs turning.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle3 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        arcs(canvas, paint, 0.9f, 2, 90, false, 1, 0.2f);
        shape(canvas, paint, DOT, cx(), cy(), 0, size() / 6 * (1 - 0.6f * wave(0)));
    }
}
