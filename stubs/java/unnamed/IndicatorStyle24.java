// Stands in for AVLoadingIndicatorView's TriangleSkewSpinIndicator (never published): a triangle flipping over.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle24 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        flip(canvas, paint, new float[] {0, -0.6f, 0.6f, 0.5f, -0.6f, 0.5f});
    }
}
