// Stands in for support-transition's AnimatorUtilsApi14 (renamed): before API 19 an animator has no pause, so it starts and cancels.
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimatorImplBase implements AnimatorImpl {

    @Override
    public void startAnimator(Animator animator) {
        animator.start();
    }

    @Override
    public void addListener(Animator animator, AnimatorListenerAdapter listener) {
        animator.addListener(listener);
    }

    @Override
    public void cancelAnimator(Animator animator) {
        animator.cancel();
    }
}
