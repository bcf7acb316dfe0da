/*
 * Draws a round scene switch. onDraw paints a gray outer ring, a wider white ring and a light
 * disc, then drawProgress draws the state on top. Below 100, a green arc grows clockwise from the
 * top around the pressed icon. At 100 or more, it draws a full green ring, a tinted disc and the
 * normal icon, and scheduleAnimation raises alpha in 50 ms steps, with each step causing another
 * onDraw until alpha reaches 1.
 */
package com.dorvania.yicamera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.util.AttributeSet
import android.widget.FrameLayout

import com.dorvania.yicamera.R
import com.dorvania.yicamera.fragment.SceneFragment
import com.dorvania.yicamera.util.DensityUtil
import com.syvolin.log.AntsLog

class SceneStatusSwitchView : FrameLayout {
    private var progress: Int = 0
    private var strokeWidth: Int = 0
    private var innerSize: Int = 0
    private var context: Context? = null
    private var canvas: Canvas? = null
    private var handler: Handler? = null
    /**
     * Fade level for the finished state, starting at 0.2; only scheduleAnimation changes it and
     * never lowers it, so the fade happens once per view.
     */
    private var alpha: Float = 0.2F

    private var normalIcon: Bitmap? = null
    private var pressedIcon: Bitmap? = null

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet? = null, defstyle: Int = 0) : super(
        context,
        attributeSet,
        defstyle
    ) {
        this.context = context.applicationContext
        setBackgroundColor(context.resources.getColor(R.color.transparent))
        // Bound to the looper of the thread that builds the view; it runs the delayed alpha steps.
        handler = Handler()
        normalIcon = BitmapFactory.decodeResource(this.context!!.resources, R.drawable.icon_scene_away_nor)
        pressedIcon = BitmapFactory.decodeResource(this.context!!.resources, R.drawable.icon_scene_away_pre)
    }

    /**
     * Scales by target over actual size on each axis, so 40×40 to 80×80 uses factor 2; a new
     * filtered bitmap is returned on each call, and drawProgress calls it on every draw.
     */
    private fun scaleBitmap(bitmap: Bitmap, newWidth: Float, newHeight: Float): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val sX = newWidth / width
        val sY = newHeight / height
        val matrix = Matrix()
        matrix.postScale(sX, sY)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    private fun drawProgress(progress: Int) {
        if (progress >= 100) {
            val paint1 = Paint()
            paint1.isAntiAlias = true
            paint1.color = context!!.resources.getColor(R.color.green100)
            paint1.style = Paint.Style.STROKE
            val radius = width / 2 - strokeWidth.toFloat() / 2
            paint1.strokeWidth = strokeWidth.toFloat()
            canvas?.drawCircle(width / 2.0f, width / 2.0f, radius, paint1)


            val paint = Paint()
            val bgAlpha = (alpha * 255).toInt()
            paint.alpha = bgAlpha
            paint.isAntiAlias = true
            paint.color = context!!.resources.getColor(R.color.green100)
            paint.style = Paint.Style.FILL
            // The tinted disc ends four strokes in from the edge, where the white ring's inner
            // edge lies.
            val bgRadius = width / 2 - strokeWidth.toFloat() * 4
            canvas?.drawCircle(width / 2.0f, width / 2.0f, bgRadius, paint)

            val paint_icon = Paint()
            val iconAlph = (alpha * 255).toInt()
            paint_icon.alpha = iconAlph
            AntsLog.d("SceneStatusSwitchView", "bgAlpha = $alpha")
            AntsLog.d("SceneStatusSwitchView", "paint_icon.alpha = " + paint_icon.alpha)
            val scaleIcon: Bitmap? = normalIcon?.let { scaleBitmap(it, 80f, 80f) }
            canvas?.drawBitmap(
                scaleIcon!!, (width - scaleIcon.width).toFloat() / 2, (width - scaleIcon.height).toFloat() / 2,
                paint_icon
            )

            // Each finished-state draw schedules the next fade step, so the cycle of draw, delay
            // and invalidate stops itself once alpha is 1.
            scheduleAnimation()

        } else {
            val paint2 = Paint()
            paint2.isAntiAlias = true
            paint2.color = context!!.resources.getColor(R.color.green100)
            paint2.style = Paint.Style.STROKE
            paint2.strokeWidth = strokeWidth.toFloat()
            val x: Float = (width / 2).toFloat()
            val radius: Float = x - strokeWidth.toFloat() / 2 //图像半径

            val oval2 = RectF(x - radius, x - radius, x + radius, x + radius)
            // The positive sweep grows clockwise from the top; progress 25 gives 90°, a quarter
            // ring.
            canvas?.drawArc(
                oval2,
                270f,
                +(progress * 360 / 100).toFloat(),
                false,  //true为圆心到边界，false为边界
                paint2
            )

            val paint2_icon = Paint()
            val scaleIcon2: Bitmap? = pressedIcon?.let { scaleBitmap(it, 80f, 80f) }
            canvas?.drawBitmap(
                scaleIcon2!!, (width - scaleIcon2.width).toFloat() / 2, (width - scaleIcon2.height).toFloat() / 2,
                paint2_icon
            )
        }
    }

    private fun scheduleAnimation() {
        // From 0.2, the steps go to about 0.6 and then 1.0; the clamp keeps alpha from passing 1,
        // which ends the scheduling.
        if (alpha < 1.0f) {
            handler?.postDelayed({
                alpha += 0.4f
                alpha = if (alpha > 1.0f) 1.0f else alpha
                postInvalidate()
            }, 50)
        }
    }

    /**
     * After this both icons are null, so setSceneModel must load new ones before the next draw
     * reaches drawProgress.
     */
    fun recycle() {
        pressedIcon?.recycle()
        pressedIcon = null
        normalIcon?.recycle()
        normalIcon = null
    }

    override fun onDraw(canvas: Canvas) {
        AntsLog.d("SceneStatusSwitchView", "canvas")
        this.canvas = canvas
        val width = width
        val height = height

        strokeWidth = DensityUtil.dpToPx(2.6F)
        innerSize = width - strokeWidth * 2 * 4

        val paint = Paint()
        paint.isAntiAlias = true //抗锯齿
        paint.color = context!!.resources.getColor(R.color.black10)
        paint.style = Paint.Style.STROKE

        paint.strokeWidth = strokeWidth.toFloat()
        var radius = width/2
        canvas.drawCircle(width / 2.0f, width / 2.0f, radius - strokeWidth / 2.toFloat(), paint)

        paint.color = context!!.resources.getColor(R.color.white)
        paint.strokeWidth = strokeWidth * 3.toFloat()
        radius = width / 2;
        // The ring is 3 strokes wide and centred 2.5 strokes in, so it covers 1 to 4 strokes from
        // the edge, just inside the gray ring.
        canvas.drawCircle(width / 2.0f, width / 2.0f, (radius - strokeWidth.toDouble() * 2.5).toFloat(), paint)

        paint.color = context!!.resources.getColor(R.color.color_F5F5F5)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth.toFloat() * 3
        val radius2: Int = width / 2 - DensityUtil.dpToPx(8F)
        canvas.drawCircle(width / 2.0f, width / 2.0f, radius2.toFloat(), paint)

        // Runs after the background circles so its ring and icon land on top, while this.canvas
        // holds the current canvas.
        drawProgress(progress)
        super.onDraw(canvas)
    }

    /**
     * No clamping here; any value of 100 or more shows the finished state.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
        postInvalidate()
    }

    /**
     * Only the away value selects the away pair, and any other model gets the home icons; no
     * redraw is requested, so the change shows on the next draw.
     */
    fun setSceneModel(model: Int) {
        when (model) {
            SceneFragment.getAwaySceneModel() -> {
                normalIcon = BitmapFactory.decodeResource(context!!.resources, R.drawable.icon_scene_away_nor)
                pressedIcon = BitmapFactory.decodeResource(context!!.resources, R.drawable.icon_scene_away_pre)
            }
            else -> {
                normalIcon = BitmapFactory.decodeResource(context!!.resources, R.drawable.icon_scene_home_nor)
                pressedIcon = BitmapFactory.decodeResource(context!!.resources, R.drawable.icon_scene_home_pre)
            }
        }
    }
}
