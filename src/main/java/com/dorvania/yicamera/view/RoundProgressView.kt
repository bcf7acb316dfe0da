/*
 * Draws a circular progress ring: a full background circle, then a progress-coloured arc that
 * sweeps counter-clockwise from the top. Colours and stroke width are read from XML at
 * construction. Every progress change goes through ProgressHandler to updateProgress, which stores
 * the clamped value and triggers the redraw.
 */
package com.dorvania.yicamera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View

import com.dorvania.yicamera.R

class RoundProgressView : View {
    private var backgroundColor = 0
    private var progressColor = 0


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(context, attrs)
    }

    private var strokeWidth = 0f
    private var progress = 60
    private val handler: ProgressHandler = ProgressHandler()


    fun setProgress(newprogress: Int) {
        animateProgress(newprogress, false)
    }

    fun updateProgress(newprogress: Int) {
        var newprogress = newprogress
        // Clamps to 0..100, so -5 draws as 0 and 130 as a full ring; postInvalidate may be called
        // from the worker thread that animateProgress starts.
        if (newprogress < 0) {
            newprogress = 0
        }
        if (newprogress > 100) {
            newprogress = 100
        }

        progress = newprogress
        postInvalidate()
    }

    /**
     * With anim true, a new thread steps 0, 1, ... up to newProgress every 20 ms, so 50 takes
     * about a second; handleMessage is called directly, so updateProgress runs on that thread
     * rather than through the handler's queue.
     */
    fun animateProgress(newProgress: Int, anim: Boolean) {
        if (anim) {
            Thread(Runnable {
                var i = 0
                while (i <= newProgress) {
                    val message: Message = handler.obtainMessage(messageWhat)
                    message.arg1 = i
                    handler.handleMessage(message)
                    i++
                    try {
                        Thread.sleep(20)
                    } catch (e: Exception) {
                    }
                }
            }).start()
        } else {
            val message: Message = handler.obtainMessage(messageWhat)
            message.arg1 = newProgress
            handler.handleMessage(message)
        }
    }

    fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.RoundProgressView
            )
            if (typedArray != null) {
                // Values are read by position 0, 1 and 2 in the RoundProgressView styleable,
                // falling back to light gray, green and 15 px.
                backgroundColor = typedArray.getColor(0, Color.LTGRAY)
                strokeWidth =
                    typedArray.getDimension(2, 15f)
                progressColor = typedArray.getColor(1, Color.GREEN)
                typedArray.recycle()
            }
        }
    }



    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val x = width / 2
        // The radius is pulled in by half the stroke so the ring's outer edge meets the view edge;
        // with width 200 and stroke 15, x is 100 and radius truncates from 92.5 to 92.
        val radius = (x - strokeWidth / 2).toInt() //图像半径
        val paint = Paint()
        paint.strokeWidth = strokeWidth //设置圆环的宽度
        paint.color = backgroundColor  //设置圆环的颜色
        paint.isAntiAlias = true  //消除锯齿
        paint.style = Paint.Style.STROKE // 设置空心
        val oval = RectF((x - radius).toFloat(), (x - radius).toFloat(), (x + radius).toFloat(), (x + radius).toFloat())
        canvas.drawCircle(x.toFloat(), x.toFloat(), radius.toFloat(), paint)

        paint.strokeWidth = strokeWidth
        paint.color = progressColor
        // The negative sweep runs counter-clockwise from 270°, the top; integer math truncates, so
        // progress 33 gives -118° rather than -118.8°.
        canvas.drawArc(
            oval,
            270f,
            -(progress * 360 / 100).toFloat(),
            false,  //true为圆心到边界，false为边界
            paint
        )
    }

    fun setColor(color: Int) {
        progressColor = color
    }

    private inner class ProgressHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            updateProgress(msg.arg1)
        }
    }

    companion object {
        private var messageWhat = 1000
    }
}
