/*
 * Keeps the picture's placement in one Matrix: fitBitmap resets it to cover mCropRect whenever the
 * picture or the view size changes, drags only translate it, and onDraw and croppedBitmap both
 * read it. mCropRect is computed in onSizeChanged, so before layout it is empty and croppedBitmap
 * returns null. Cropping maps the window back through the inverse matrix into bitmap pixels.
 */
package com.ky.gamesdk.plugin.center.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ky.gamesdk.plugin.center.R
import com.ky.gamesdk.util.getDp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows a picture under a crop window of krop_aspectX:krop_aspectY, krop_offset from the edges,
 * the rest dimmed with krop_overlayColor. The picture always covers the window and can be dragged
 * under it; croppedBitmap is the part of the picture inside the window.
 */
class KropView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val mAspectX: Int
    private val mAspectY: Int
    private val mOffset: Int
    private val mOverlayColor: Int

    private var mBitmap: Bitmap? = null
    private val mMatrix = Matrix()
    private val mCropRect = RectF()
    private var mLastX = 0f
    private var mLastY = 0f
    private val mFramePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = getDp(2).toFloat()
    }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.KropView)
        // Aspect values under 1 become 1, so onSizeChanged never divides by zero.
        mAspectX = max(1, a.getInt(R.styleable.KropView_krop_aspectX, 1))
        mAspectY = max(1, a.getInt(R.styleable.KropView_krop_aspectY, 1))
        mOffset = a.getDimensionPixelSize(R.styleable.KropView_krop_offset, getDp(32))
        mOverlayColor = a.getColor(R.styleable.KropView_krop_overlayColor, 0x99000000.toInt())
        a.recycle()
    }

    fun setBitmap(bitmap: Bitmap) {
        mBitmap = bitmap
        fitBitmap()
        invalidate()
    }

    val croppedBitmap: Bitmap?
        get() {
            val bitmap = mBitmap ?: return null
            // Empty before layout, or when the view is too small to fit the offsets.
            if (mCropRect.isEmpty) return null
            val inverse = Matrix()
            mMatrix.invert(inverse)
            val src = RectF(mCropRect)
            // Turns the window from view coordinates into bitmap pixels; the matrix only scales
            // and translates.
            inverse.mapRect(src)
            val left = src.left.roundToInt().coerceIn(0, bitmap.width - 1)
            val top = src.top.roundToInt().coerceIn(0, bitmap.height - 1)
            // The clamps keep the rectangle inside the bitmap and at least one pixel wide and
            // high, which createBitmap requires.
            val width = src.width().roundToInt().coerceIn(1, bitmap.width - left)
            val height = src.height().roundToInt().coerceIn(1, bitmap.height - top)
            return Bitmap.createBitmap(bitmap, left, top, width, height)
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val maxWidth = (w - 2 * mOffset).toFloat()
        val maxHeight = (h - 2 * mOffset).toFloat()
        if (maxWidth <= 0 || maxHeight <= 0) {
            mCropRect.setEmpty()
            return
        }
        var cropWidth = maxWidth
        // Example: a 1080x600 view with a 32px offset gives at most 1016x536; at 1:1 the height
        // 1016 exceeds 536, so the window becomes 536x536, spanning 272 to 808 across and 32 to
        // 568 down.
        var cropHeight = cropWidth * mAspectY / mAspectX
        if (cropHeight > maxHeight) {
            cropHeight = maxHeight
            cropWidth = cropHeight * mAspectX / mAspectY
        }
        mCropRect.set((w - cropWidth) / 2, (h - cropHeight) / 2, (w + cropWidth) / 2, (h + cropHeight) / 2)
        fitBitmap()
    }

    /**
     * Scales the picture to just cover the crop window, centred on it.
     */
    private fun fitBitmap() {
        val bitmap = mBitmap ?: return
        if (mCropRect.isEmpty) return
        // The larger ratio makes both sides reach the window: a 2000x1000 bitmap in a 500x500
        // window gives max(0.25, 0.5) = 0.5, so it draws 1000x500 and overhangs left and right.
        val scale = max(mCropRect.width() / bitmap.width, mCropRect.height() / bitmap.height)
        mMatrix.setScale(scale, scale)
        mMatrix.postTranslate(mCropRect.centerX() - bitmap.width * scale / 2, mCropRect.centerY() - bitmap.height * scale / 2)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bitmap = mBitmap ?: return false
        when (event.actionMasked) {
            // Each move translates by its offset from the last event, so the start is recorded
            // here.
            MotionEvent.ACTION_DOWN -> {
                mLastX = event.x
                mLastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // The picture's current on-screen bounds set the limits of this move.
                val bounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                mMatrix.mapRect(bounds)
                // The picture may move only as far as it still covers the window.
                val dx = (event.x - mLastX).coerceIn(min(0f, mCropRect.right - bounds.right), max(0f, mCropRect.left - bounds.left))
                val dy = (event.y - mLastY).coerceIn(min(0f, mCropRect.bottom - bounds.bottom), max(0f, mCropRect.top - bounds.top))
                mMatrix.postTranslate(dx, dy)
                mLastX = event.x
                mLastY = event.y
                invalidate()
            }
        }
        // Returns true for every event while a picture is set, so the view keeps getting the
        // gesture's moves.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = mBitmap ?: return
        canvas.drawBitmap(bitmap, mMatrix, null)
        // The clip leaves out the window so the overlay dims only around it; restoring before the
        // frame lets the frame draw on the window's edge.
        canvas.save()
        @Suppress("DEPRECATION")
        canvas.clipRect(mCropRect, Region.Op.DIFFERENCE)
        canvas.drawColor(mOverlayColor)
        canvas.restore()
        canvas.drawRect(mCropRect, mFramePaint)
    }
}
