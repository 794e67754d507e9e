// Stands in for support-transition's AnimatorUtilsImpl (renamed): what AnimatorCompat asks of an animator.
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

interface AnimatorImpl {

    void startAnimator(Animator animator);

    void addListener(Animator animator, AnimatorListenerAdapter listener);

    void cancelAnimator(Animator animator);
}
