/*
 * Callback that receives a ValueAnimatorCompat on update. It is annotated for use only within the
 * library group.
 */
package org.telegram.messenger.support.animation;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface AnimatorUpdateListenerCompat {
    void onAnimationUpdate(ValueAnimatorCompat animation);
}
