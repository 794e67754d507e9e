// Stands in for AVLoadingIndicatorView's BallScaleIndicator (never published): a ball growing and fading out.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle12 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, CENTER, 1, DOT, GROW, 0);
    }
}
