// Stands in for AVLoadingIndicatorView's BallScaleRippleIndicator (never published): a ring growing and fading out.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle20 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, CENTER, 1, RING, GROW, 0);
    }
}
