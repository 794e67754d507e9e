// Stands in for AVLoadingIndicatorView's LineScalePartyIndicator (never published): four bars in a row stretching out of step.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle14 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, ROW, 4, BAR, SCALE, 0.41f);
    }
}
