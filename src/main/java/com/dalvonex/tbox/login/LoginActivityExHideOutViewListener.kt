/*
 * Hides the outgoing SlideView when its slide-out animation ends and moves its x back to 0 so it
 * sits in place next time; the other callbacks do nothing.
 */
package com.dalvonex.tbox.login

import android.animation.Animator
import android.annotation.SuppressLint
import android.view.View

import org.telegram.ui.Components.SlideView

class LoginActivityExHideOutViewListener(private val outView: SlideView) : Animator.AnimatorListener {

    /**
     * Suppresses the NewApi lint check for the x setter used below.
     */
    @SuppressLint("NewApi")
    override fun onAnimationEnd(animator: Animator) {
        outView.visibility = View.GONE
        outView.x = 0f
    }

    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
