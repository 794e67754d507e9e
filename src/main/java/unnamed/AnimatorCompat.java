/*
 * Forwards animator start, listener and cancel calls to one shared implementation chosen once,
 * when the class loads, by device API level; each static method only delegates to it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;

/** Helper for accessing features in {@link Animator}. */
class AnimatorCompat {

    private static final AnimatorImpl IMPL;

    static {
        // KITKAT is API 19, so devices on 19 and later take the API-19 path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new AnimatorImplApi19();
        } else {
            IMPL = new AnimatorImplBase();
        }
    }

    static void startAnimator(Animator animator) {
        IMPL.startAnimator(animator);
    }

    static void addListener(Animator animator, AnimatorListenerAdapter listener) {
        IMPL.addListener(animator, listener);
    }

    static void cancelAnimator(Animator animator) {
        IMPL.cancelAnimator(animator);
    }


}
