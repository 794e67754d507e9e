// Stands in for AVLoadingIndicatorView's LineScalePulseOutRapidIndicator (never published): five bars stretching rapidly from the middle outwards.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle19 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, ROW_OUT, 5, BAR, SCALE, 0.1f);
    }
}
