/*
 * Receives the zoom image from Coil and reveals it. On success the drawable goes into the detail
 * view's popup image. The popup is then revealed in a circle from its center, out to its larger
 * side, over 300 ms. Taps then go to a DetailViewClickDispatcher with code 6. hideZoomOnTap
 * forwards to ZoomImageHide. Start and error callbacks do nothing, so a failed load shows no
 * popup.
 */
package com.taldario.recipeteller

import android.animation.Animator
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewAnimationUtils
import coil.target.Target

class ZoomImageTarget(private val detailView: DetailView, private val popView: View) : Target {
    override fun onStart(placeholder: Drawable?) {
    }

    override fun onSuccess(result: Drawable) {
        this.detailView.getP_image()!!.setImageDrawable(result)
        this.popView.setClickable(true)
        val cx  = (this.popView.getLeft() + this.popView.getRight())/2
        val cy = (this.popView.getTop() + this.popView.getBottom())/2
        var finalRadius: Int = Math.max(this.popView.getWidth(), this.popView.getHeight())
        this.popView.visibility = View.VISIBLE
        val anim: Animator = ViewAnimationUtils.createCircularReveal(this.popView, cx, cy, 0f , finalRadius.toFloat())

        anim.duration = 300

        // The backdrop color is set before the animation starts, so it is revealed together with
        // the image.
        this.popView.setBackgroundColor(Color.parseColor("#BF000000"))
        anim.start()

        this.popView.setOnClickListener(
            DetailViewClickDispatcher(
                this.detailView,
                6
            )
        )
    }

    override fun onError(error: Drawable?) {
    }

    companion object{
        fun hideZoomOnTap(detailView: DetailView, v:View){
            detailView.ZoomImageHide()
        }
    }
}
