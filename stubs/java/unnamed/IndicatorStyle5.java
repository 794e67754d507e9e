// Stands in for AVLoadingIndicatorView's BallClipRotateMultipleIndicator (never published): two pairs of arcs turning opposite ways.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle5 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        arcs(canvas, paint, 0.9f, 2, 90, false, 1, 0.3f);
        arcs(canvas, paint, 0.5f, 2, 90, false, -1, 0.3f);
    }
}
