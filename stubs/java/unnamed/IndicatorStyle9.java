// Stands in for AVLoadingIndicatorView's BallZigZagIndicator (never published): two dots zigzagging above and below the centre.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle9 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        along(canvas, paint, new float[] {0, 0, -0.6f, -0.6f, 0.6f, -0.6f}, 1, DOT);
        along(canvas, paint, new float[] {0, 0, 0.6f, 0.6f, -0.6f, 0.6f}, 1, DOT);
    }
}
