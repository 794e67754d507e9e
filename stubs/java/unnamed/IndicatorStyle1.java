// Stands in for AVLoadingIndicatorView's BallGridPulseIndicator (never published): a 3x3 grid of dots pulsing and fading out of step.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle1 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, GRID, 9, DOT, SCALE | ALPHA, 0.37f);
    }
}
