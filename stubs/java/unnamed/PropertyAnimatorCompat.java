// Stands in for NineOldAndroids' ObjectAnimator (renamed): wraps the framework android.animation.ObjectAnimator.
package unnamed;

import android.animation.ObjectAnimator;

public class PropertyAnimatorCompat {

    private final ObjectAnimator animator;

    private PropertyAnimatorCompat(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static PropertyAnimatorCompat ofFloat(Object target, String propertyName, float... values) {
        return new PropertyAnimatorCompat(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public PropertyAnimatorCompat setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    public void start() {
        animator.start();
    }
}
