/*
 * Closes the image zoom when the hide animation ends. The popup stops taking taps, loses its
 * backdrop color and has its image cleared. It is then made visible again, showing nothing.
 */
package com.taldario.recipeteller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.view.View

class ZoomImageHideListener(private val popView: View, private val detailView: DetailView) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        this.popView.visibility = View.INVISIBLE
        this.popView.setClickable(false)
        this.popView.setBackgroundColor(Color.TRANSPARENT)
        this.detailView.getP_image()!!.setImageBitmap(null)
        this.popView.visibility = View.VISIBLE
    }
}
