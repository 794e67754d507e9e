// Stands in for AVLoadingIndicatorView's LineScalePulseOutIndicator (never published): five bars stretching from the middle outwards.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle18 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, ROW_OUT, 5, BAR, SCALE, 0.2f);
    }
}
