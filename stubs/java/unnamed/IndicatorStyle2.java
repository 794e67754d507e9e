// Stands in for AVLoadingIndicatorView's BallClipRotateIndicator (never published): a three-quarter ring turning and shrinking.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle2 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        arcs(canvas, paint, 0.9f, 1, 270, false, 1, 0.4f);
    }
}
