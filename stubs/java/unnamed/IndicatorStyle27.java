// Stands in for AVLoadingIndicatorView's SemiCircleSpinIndicator (never published): a circle segment turning.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle27 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        arcs(canvas, paint, 0.9f, 1, 120, true, 1, 0);
    }
}
