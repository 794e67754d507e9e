// Stands in for AVLoadingIndicatorView's BaseIndicatorController (com.wang.avi.indicator, never published): one
// repeating animator turns a phase 0..1 and redraws the view; the styles draw their figure from that phase with
// the few figures below (items in a row, grid, circle or on the centre; arcs turning; shapes travelling a path or flipping).
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.LinearInterpolator;

public abstract class Indicator {

    public enum Action { START, END, CANCEL }

    protected static final int ROW = 0, ROW_OUT = 1, GRID = 2, CIRCLE = 3, CENTER = 4;
    protected static final int DOT = 0, BAR = 1, RING = 2, SQUARE = 3;
    protected static final int SCALE = 1, ALPHA = 2, GROW = 4, BOUNCE = 8;

    private View target;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    protected float phase;

    public void initialize(View target) {
        this.target = target;
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                phase = (Float) a.getAnimatedValue();
                target.postInvalidate();
            }
        });
    }

    public void start() {
        animator.start();
    }

    public void setAnimationStatus(Action action) {
        if (action == Action.START) {
            animator.start();
        } else if (action == Action.END) {
            animator.end();
        } else {
            animator.cancel();
        }
    }

    public abstract void draw(Canvas canvas, Paint paint);

    protected float size() {
        return Math.min(target.getWidth(), target.getHeight());
    }

    protected float cx() {
        return target.getWidth() / 2f;
    }

    protected float cy() {
        return target.getHeight() / 2f;
    }

    protected float wave(float shift) {
        return (float) Math.sin(Math.PI * frac(phase + shift));
    }

    protected static float frac(float f) {
        return f - (float) Math.floor(f);
    }

    private static float ramp(float f) {
        return Math.min(1, Math.max(0, f));
    }

    /** n items laid out; item i runs its effect with the phase shifted by stagger per step (from the middle for ROW_OUT). */
    protected void items(Canvas canvas, Paint paint, int layout, int n, int shape, int effect, float stagger) {
        float size = size(), cx = cx(), cy = cy();
        float gap = size / (layout == GRID ? 3 : n);
        int alpha = paint.getAlpha();
        for (int i = 0; i < n; i++) {
            float p = frac(phase - (layout == ROW_OUT ? Math.abs(i - (n - 1) / 2f) : i) * stagger);
            float w = (float) Math.sin(Math.PI * p), scale = 1, x = cx, y = cy, r = gap * 0.4f;
            paint.setAlpha((effect & ALPHA) != 0 ? (int) (alpha * (1 - 0.7f * w)) : alpha);
            if ((effect & SCALE) != 0) {
                scale = 1 - 0.6f * w;
            }
            if ((effect & GROW) != 0) {
                scale = p;
                paint.setAlpha((int) (alpha * (1 - p)));
            }
            if ((effect & BOUNCE) != 0) {
                y -= w * gap / 2;
            }
            canvas.save();
            if (layout == CIRCLE) {
                canvas.rotate(360f * i / n, cx, cy);
                y -= size * 0.4f;
                r = size / 10;
            } else if (layout == GRID) {
                x += (i % 3 - 1) * gap;
                y += (i / 3 - 1) * gap;
            } else if (layout == CENTER) {
                r = size * 0.45f;
            } else {
                x += (i - (n - 1) / 2f) * gap;
            }
            shape(canvas, paint, shape, x, y, r, shape == BAR && layout != CIRCLE ? size * 0.3f * scale : r * scale);
            canvas.restore();
        }
        paint.setAlpha(alpha);
    }

    /** A dot, ring or square of radius h, or a bar of width r and half height h, centred on x, y. */
    protected void shape(Canvas canvas, Paint paint, int shape, float x, float y, float r, float h) {
        if (shape == BAR) {
            canvas.drawRoundRect(x - r / 2, y - h, x + r / 2, y + h, r / 2, r / 2, paint);
        } else if (shape == SQUARE) {
            canvas.drawRect(x - h, y - h, x + h, y + h, paint);
        } else {
            paint.setStyle(shape == RING ? Paint.Style.STROKE : Paint.Style.FILL);
            paint.setStrokeWidth(size() / 30);
            canvas.drawCircle(x, y, h, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /** count arcs of sweep degrees spaced evenly on a circle of radius part of the half size, turning turns times a cycle and shrinking by shrink at mid-cycle. */
    protected void arcs(Canvas canvas, Paint paint, float radius, int count, float sweep, boolean fill, float turns, float shrink) {
        float cx = cx(), cy = cy();
        float r = size() / 2 * radius * (1 - shrink * wave(0));
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(size() / 30);
        for (int i = 0; i < count; i++) {
            float start = 360f * turns * phase + 360f * i / count;
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, start, sweep, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    /** count shapes travelling evenly spaced around the closed path through the corners (x, y pairs, -1..1 of the half size). */
    protected void along(Canvas canvas, Paint paint, float[] corners, int count, int shape) {
        float half = size() / 2, cx = cx(), cy = cy();
        int k = corners.length / 2;
        for (int i = 0; i < count; i++) {
            float pos = frac(phase + (float) i / count) * k, f = pos - (int) pos;
            int a = (int) pos * 2, b = ((int) pos + 1) % k * 2;
            float x = cx + half * (corners[a] + f * (corners[b] - corners[a]));
            float y = cy + half * (corners[a + 1] + f * (corners[b + 1] - corners[a + 1]));
            canvas.save();
            canvas.rotate(shape == SQUARE ? 360 * phase : 0, x, y);
            shape(canvas, paint, shape, x, y, half / 5, half / 5 * (shape == SQUARE ? 1 - 0.5f * wave(0) : 1));
            canvas.restore();
        }
    }

    /** The polygon through the corners (as in along), flipping over its horizontal axis, then its vertical, then back over each. */
    protected void flip(Canvas canvas, Paint paint, float[] corners) {
        float half = size() / 2, cx = cx(), cy = cy();
        float q = 4 * phase;
        float ys = (float) Math.cos(Math.PI * (ramp(q) - ramp(q - 2))), xs = (float) Math.cos(Math.PI * (ramp(q - 1) - ramp(q - 3)));
        Path path = new Path();
        for (int i = 0; i < corners.length; i += 2) {
            float x = cx + half * corners[i] * xs, y = cy + half * corners[i + 1] * ys;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
