// Stands in for AVLoadingIndicatorView's PacmanIndicator (never published): a pacman opening and closing its mouth on dots coming at it.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class IndicatorStyle25 extends Indicator {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float r = size() / 4, cx = cx() - r, cy = cy(), mouth = 45 * wave(0);
        for (int i = 0; i < 2; i++) {
            shape(canvas, paint, DOT, cx + r + 2 * r * (1 - frac(phase + i / 2f)), cy, 0, r / 4);
        }
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, mouth, 360 - 2 * mouth, true, paint);
    }
}
