// Stands in for support-transition's AnimatorUtilsApi19 (renamed): the framework Animator's resume, pause listener and pause.
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimatorImplApi19 implements AnimatorImpl {

    @Override
    public void startAnimator(Animator animator) {
        animator.resume();
    }

    @Override
    public void addListener(Animator animator, AnimatorListenerAdapter listener) {
        animator.addPauseListener(listener);
    }

    @Override
    public void cancelAnimator(Animator animator) {
        animator.pause();
    }
}
