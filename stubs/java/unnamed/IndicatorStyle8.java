// Stands in for AVLoadingIndicatorView's CubeTransitionIndicator (never published): two squares travelling round the corners, turning and shrinking.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle8 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        along(canvas, paint, new float[] {-0.6f, -0.6f, 0.6f, -0.6f, 0.6f, 0.6f, -0.6f, 0.6f}, 2, SQUARE);
    }
}
