// Stands in for AVLoadingIndicatorView's BallTrianglePathIndicator (never published): three rings travelling round a triangle.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle11 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        along(canvas, paint, new float[] {0, -0.6f, 0.6f, 0.5f, -0.6f, 0.5f}, 3, RING);
    }
}
