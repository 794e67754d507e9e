// Stands in for AVLoadingIndicatorView's BallSpinFadeLoaderIndicator (never published): eight dots in a circle shrinking and fading in turn.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle22 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, CIRCLE, 8, DOT, SCALE | ALPHA, -0.125f);
    }
}
