// Stands in for AVLoadingIndicatorView's BallScaleRippleMultipleIndicator (never published): three rings growing and fading out one after the other.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle21 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, CENTER, 3, RING, GROW, 0.33f);
    }
}
