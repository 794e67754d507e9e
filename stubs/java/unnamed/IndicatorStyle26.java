// Stands in for AVLoadingIndicatorView's BallGridBeatIndicator (never published): a 3x3 grid of dots fading out of step.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle26 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, GRID, 9, DOT, ALPHA, 0.29f);
    }
}
