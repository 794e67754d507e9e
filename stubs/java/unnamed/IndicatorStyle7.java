// Stands in for AVLoadingIndicatorView's BallRotateIndicator (never published): three dots in a row turning round the middle one.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle7 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.rotate(360 * phase, cx(), cy());
        items(canvas, paint, ROW, 3, DOT, SCALE, 0);
        canvas.restore();
    }
}
