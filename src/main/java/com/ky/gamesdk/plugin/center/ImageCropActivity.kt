/*
 * Activity that loads an image URI passed by starter into a KropView, lets the user crop it and
 * returns the crop as a JPEG file URI. onCreate loads the bitmap through Glide. The done button
 * reads the cropped bitmap, compresses it, writes it to a cache file and sets RESULT_OK with that
 * file's URI before finishing. Crop or write failures toast and finish without setting a result,
 * so the caller sees the default canceled result.
 */
package com.ky.gamesdk.plugin.center

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.ky.gamesdk.plugin.base.ktx.assertActivityNotDestroy
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.base.ui.BaseActivity
import com.ky.gamesdk.plugin.center.crop.KropView
import com.ky.gamesdk.util.FileIOUtils
import java.io.ByteArrayOutputStream
import java.io.File

class ImageCropActivity : BaseActivity() {

    private lateinit var mCropView: KropView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)
        mCropView = findViewById(R.id.cropper)
        findViewById<View>(R.id.abc_back).setOnClickListener { finish() }
        findViewById<View>(R.id.crop_done).setOnClickListener { cropAndReturn() }
        val imageUri = intent.getParcelableExtra<Uri>(KEY_IMAGE_URI)
        // Without a URI there is nothing to crop, so the activity closes at once with no result.
        if (imageUri == null) {
            finish()
            return
        }
        // If this check fails, the activity stays open with an empty cropper and no image is
        // loaded.
        if (!assertActivityNotDestroy(this)) {
            toast("图片加载失败")
            return
        }
        Glide.with(this as Context).load(imageUri).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                mCropView.setBitmap(resource)
            }

            // A load failure only toasts; the screen stays open with no bitmap set on the cropper.
            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                toast("图片加载失败")
            }
        })
    }

    private fun cropAndReturn() {
        val bitmap = mCropView.croppedBitmap
        // A null crop ends the screen with no result set, so the caller sees a cancel.
        if (bitmap == null) {
            toast("裁剪失败")
            finish()
            return
        }
        handleCropResult(bitmap)
    }

    private fun handleCropResult(bitmap: Bitmap) {
        val bitmapOutputStream = ByteArrayOutputStream()
        // The JPEG is written at quality 80, and the whole compressed image is buffered in memory
        // before the file is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bitmapOutputStream)
        val file = createCropTempFile()
        if (FileIOUtils.writeFileFromBytesByStream(file, bitmapOutputStream.toByteArray())) {
            val intent = Intent()
            intent.data = Uri.fromFile(file)
            setResult(Activity.RESULT_OK, intent)
        } else {
            toast("裁剪图片失败")
        }
        finish()
    }

    private fun createCropTempFile(): File {
        val dir = File(externalCacheDir, "crop")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The name is CROP_ plus the current epoch milliseconds, for example CROP_123456.jpg,
        // inside the crop folder of the external cache.
        return File(dir, "CROP_" + System.currentTimeMillis() + ".jpg")
    }

    companion object {
        private const val KEY_IMAGE_URI = "IMAGE_URI"

        /**
         * The caller receives the file URI in onActivityResult under requestCode when the result
         * is RESULT_OK.
         */
        fun starter(ctx: Activity, imageUri: Uri, requestCode: Int) {
            Intent(ctx, ImageCropActivity::class.java)
                    .apply { putExtra(KEY_IMAGE_URI, imageUri) }
                    .run { ctx.startActivityForResult(this, requestCode) }
        }
    }
}
