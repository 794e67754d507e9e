// Stands in for AVLoadingIndicatorView's BallPulseRiseIndicator (never published): five dots in a row, every other one rising and shrinking.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle6 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, ROW, 5, DOT, SCALE | BOUNCE, 0.5f);
    }
}
