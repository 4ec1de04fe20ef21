/*
 * Package-private contract for creating empty compat value animators and clearing a view's
 * interpolator.
 */
package org.telegram.messenger.support.animation;

import android.view.View;

interface AnimatorProvider {

    void clearInterpolator(View view);

    ValueAnimatorCompat emptyValueAnimator();

}
