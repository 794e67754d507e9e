// Stands in for AVLoadingIndicatorView's SquareSpinIndicator (never published): a square flipping over.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle4 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        flip(canvas, paint, new float[] {-0.6f, -0.6f, 0.6f, -0.6f, 0.6f, 0.6f, -0.6f, 0.6f});
    }
}
