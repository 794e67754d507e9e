// Stands in for AVLoadingIndicatorView's BallScaleMultipleIndicator (never published): three balls growing and fading out one after the other.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle15 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, CENTER, 3, DOT, GROW, 0.33f);
    }
}
