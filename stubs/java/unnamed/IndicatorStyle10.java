// Stands in for AVLoadingIndicatorView's BallZigZagDeflectIndicator (never published): two dots zigzagging across and deflecting back.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle10 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        along(canvas, paint, new float[] {-0.6f, -0.6f, 0.6f, -0.6f, -0.6f, 0.6f, 0.6f, 0.6f}, 2, DOT);
    }
}
