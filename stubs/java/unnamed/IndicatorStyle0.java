// Stands in for AVLoadingIndicatorView's BallPulseIndicator (never published): three dots in a row pulsing in turn.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle0 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, ROW, 3, DOT, SCALE, 0.16f);
    }
}
