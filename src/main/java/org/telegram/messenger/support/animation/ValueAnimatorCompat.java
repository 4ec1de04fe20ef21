package org.telegram.messenger.support.animation;

/** An animator as the animation helpers of this package hand it on; they call none of its members. */
public interface ValueAnimatorCompat {
}
