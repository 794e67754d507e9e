// Stands in for AVLoadingIndicatorView's BallBeatIndicator (never published): three dots in a row, the middle one beating against the outer ones.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle17 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, ROW, 3, DOT, SCALE | ALPHA, 0.5f);
    }
}
