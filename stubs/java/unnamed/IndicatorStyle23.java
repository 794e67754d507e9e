// Stands in for AVLoadingIndicatorView's LineSpinFadeLoaderIndicator (never published): eight spokes in a circle fading in turn.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle23 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, CIRCLE, 8, BAR, ALPHA, -0.125f);
    }
}
