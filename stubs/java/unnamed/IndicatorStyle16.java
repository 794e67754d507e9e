// Stands in for AVLoadingIndicatorView's BallPulseSyncIndicator (never published): three dots in a row bouncing in turn.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle16 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        items(canvas, paint, ROW, 3, DOT, BOUNCE, 0.14f);
    }
}
