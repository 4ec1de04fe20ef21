/*
 * Makes the incoming SlideView visible as soon as its animation starts so it is shown while
 * sliding in; a null view is ignored and the other callbacks do nothing.
 */
package com.dalvonex.tbox.login

import android.animation.Animator
import android.view.View

import org.telegram.ui.Components.SlideView

class LoginActivityExShowNewViewListener(private val newView: SlideView?) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        newView?.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

}
