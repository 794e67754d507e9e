// Stands in for AVLoadingIndicatorView's LineScaleIndicator (never published): five bars in a row stretching in turn.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle13 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, ROW, 5, BAR, SCALE, 0.1f);
    }
}
