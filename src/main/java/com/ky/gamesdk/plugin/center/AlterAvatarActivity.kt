/*
 * Lets the current user replace their avatar with a camera photo or a gallery image, which is then
 * cropped and uploaded. A tap starts the camera or the picker, onActivityResult sends the picture
 * by request code to the crop screen, and the crop result comes back to be uploaded as a multipart
 * form. On success the cached profile and the account repository take the new URL, and the screen
 * closes. mCaptureTempFile is shared between starting the camera and reading its result, so it is
 * saved across recreation and deleted in onDestroy.
 */
package com.ky.gamesdk.plugin.center

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.view.View

import com.ky.gamesdk.internal.AsyncExecutor
import com.ky.gamesdk.internal.api.ApiResponse
import com.ky.gamesdk.internal.api.ApiResult
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.PluginHostCompat
import com.ky.gamesdk.plugin.base.data.AccountRepository
import com.ky.gamesdk.plugin.base.ktx.toast
import com.ky.gamesdk.plugin.base.ktx.toBytes
import com.ky.gamesdk.plugin.center.internal.NewAvatar
import com.ky.gamesdk.plugin.center.internal.encryptParameters
import com.ky.gamesdk.plugin.center.internal.httpApi
import com.ky.gamesdk.util.FileUtils
import com.ky.gamesdk.util.getUriForFile
import com.ky.gamesdk.util.hasPermissions

import java.io.File
import java.net.SocketTimeoutException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/***
 * Alter avatar of current user.
 */
class AlterAvatarActivity: BaseLoadIndicatorActivity() {

    /**
     * The request codes only need to be distinct, so that onActivityResult can tell which started
     * screen is answering.
     */
    companion object {
        private const val RC_CAPTURE = 250
        private const val RC_ALBUM_PICK = 251
        private const val RC_IMAGE_CROP = 252
        private const val KEY_CAPTURE_TEMP_FILE = "capture_temp_file"

        fun starter(ctx: Activity) {
            val intent = Intent(ctx, AlterAvatarActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    /**
     * The camera writes its full-size photo here rather than into the result intent; it stays null
     * until startCameraCapture runs.
     */
    private var mCaptureTempFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alter_avatar)
        // The system may have killed this screen while the camera was open.
        mCaptureTempFile = savedInstanceState?.getString(KEY_CAPTURE_TEMP_FILE)?.let { File(it) }
        findViewById<View>(R.id.capture).setOnClickListener { startCapture() }
        findViewById<View>(R.id.album).setOnClickListener { startAlbumPick() }
        findViewById<View>(R.id.abc_cancel).setOnClickListener { finish() }
    }


    /**
     * The path is stored only when a capture file exists, and onCreate rebuilds the File from it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mCaptureTempFile?.let { outState.putString(KEY_CAPTURE_TEMP_FILE, it.path) }
    }


    /**
     * Cancelled or failed results return early, which leaves the user on this screen with no
     * message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_OK) return

        when (requestCode) {
            RC_CAPTURE -> {
                // The camera result intent is not read, because the photo was written to the file
                // passed as EXTRA_OUTPUT.
                val capturedPicture = Uri.fromFile(mCaptureTempFile)
                startCrop(capturedPicture)
            }

            RC_ALBUM_PICK -> {
                // A pick that returns no Uri is ignored silently.
                val selectedPicture: Uri = data?.data ?: return
                startCrop(selectedPicture)
            }

            RC_IMAGE_CROP -> handleCropResult(data)
        }
    }


    /**
     * The Uri returned by the crop screen is what gets uploaded; a missing Uri ends the flow
     * without a message.
     */
    private fun handleCropResult(data: Intent?) {
        val croppedPicture: Uri = data?.data ?: return
        uploadAvatar(croppedPicture)
    }


    /**
     * Removes the capture photo and clears the crop subdirectory of the external cache each time
     * this screen is destroyed.
     */
    override fun onDestroy() {
        mCaptureTempFile?.delete()
        super.onDestroy()
        val outTempFileDir = File(externalCacheDir, "crop")
        if (outTempFileDir.exists()) {
            FileUtils.deleteAllInDir(outTempFileDir)
        }
    }


    /**
     * Returns false on every call.
     */
    override fun loadingCanCancelable(): Boolean {
        return false
    }


    private fun uploadAvatar(imageUri: Uri) {
        // If the image cannot be read, nothing is sent and no loading indicator is shown.
        val imageBytes = imageUri.toBytes(this) ?: return
        val userProfile = PluginCache.userProfile
        val parts = MultipartBody.Builder()
        val imageBody = RequestBody.create(MediaType.parse("image/*"), imageBytes)
        // The user identifiers and appId go inside the encrypted "data" field, and the image goes
        // as a separate "photos" file part.
        val parameters = mapOf(
                "appId" to PluginHostCompat.appId.toString(),
                "userid" to userProfile.userId,
                "sessionid" to userProfile.sessionId
        )

        parts.setType(MultipartBody.FORM)
        parts.addFormDataPart("data", encryptParameters(parameters))
        parts.addFormDataPart("photos", "avatar.jpg", imageBody)

        val newParts = parts.build()
        // Every callback path that is not cancelled dismisses this indicator before it reports a
        // result.
        showLoadIndicator()

        httpApi.uploadAvatar(newParts).superviseCall().enqueue(object : Callback<ApiResponse<NewAvatar>> {
            override fun onFailure(call: Call<ApiResponse<NewAvatar>>, tr: Throwable) {
                tr.printStackTrace()
                // A cancelled call returns before the indicator is dismissed and before any toast.
                if (call.isCanceled) return
                dismissLoadIndicator()
                // A timeout gets its own message, and every other failure gets a shared one.
                val error = if (tr is SocketTimeoutException) {
                    ApiResult.Error("\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                } else {
                    ApiResult.Error("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                }
                this@AlterAvatarActivity.toast(error.error)
            }

            override fun onResponse(call: Call<ApiResponse<NewAvatar>>, resp: Response<ApiResponse<NewAvatar>>) {
                // Checks run in order: HTTP status, then a null body, then the API code. Each
                // failed check shows a toast and keeps the screen open.
                if (call.isCanceled) {
                    return
                }
                dismissLoadIndicator()
                if (!resp.isSuccessful) {
                    val error = ApiResult.Error("\u670d\u52a1\u5668\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                    this@AlterAvatarActivity.toast(error.error)
                    return
                }
                val response = resp.body()

                if (response == null) {
                    val error = ApiResult.Error("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                    this@AlterAvatarActivity.toast(error.error)
                    return
                }

                if (response.code != 0) {
                    val error = ApiResult.Error(response.message, response.code)
                    this@AlterAvatarActivity.toast(error.error)
                    return
                }

                // When the code is 0, non-null data becomes Success. Null data becomes Nil, which
                // falls to the else branch and returns without finishing or showing a message.
                val result = if (response.data != null) {
                    ApiResult.Success(response.data)
                } else {
                    ApiResult.Nil
                }

                when (result) {
                    is ApiResult.Error -> {
                        this@AlterAvatarActivity.toast(result.error)
                        return
                    }

                    is ApiResult.Success -> {
                        // The in-memory profile is updated at once and the stored account on the
                        // IO thread, so finish below does not wait for that write.
                        PluginCache.userProfile.avatar = result.data.url
                        AsyncExecutor.runOnIoThread{
                            AccountRepository.instance.updateAccountAvatar(
                                    PluginCache.userProfile.userId, result.data.url)
                        }
                    }

                    else -> return

                }

                // Auto finish current activity after uploading successfully.
                this@AlterAvatarActivity.finish()
                return
            }
        })


    }


    private fun startAlbumPick() {
        // The picker returns the chosen image's Uri in the result intent's data.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, RC_ALBUM_PICK)
    }


    private fun startCapture() {
        // If the app's own package info cannot be read, tapping capture does nothing.
        val pi = try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        } catch (e: Exception) {
            return
        }
        var cameraNeedsPermission = false
        if (pi.requestedPermissions?.let { it.find { it.equals(android.Manifest.permission.CAMERA) } != null } == true) {
            cameraNeedsPermission = true
        }

        // When CAMERA is declared but not granted, the request goes through the host's main
        // activity and this method returns. The user must tap again after granting, and nothing is
        // requested when mainActivity is null.
        if (cameraNeedsPermission && !hasPermissions(this, android.Manifest.permission.CAMERA)) {
            PluginHostCompat.mainActivity?.let {
                ActivityCompat.requestPermissions(it, arrayOf(android.Manifest.permission.CAMERA), 333)
            }
            return
        } else {
            startCameraCapture()
        }
    }


    private fun startCameraCapture() {
        // The file is named from the current time in milliseconds inside the app-specific pictures
        // directory, and it is assigned before launch so that the result handler can find it.
        mCaptureTempFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis().toString() + ".jpg")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(this, mCaptureTempFile!!))
        startActivityForResult(intent, RC_CAPTURE)
    }


    private fun startCrop(original: Uri) {
        // The crop screen reports back through onActivityResult with RC_IMAGE_CROP.
        ImageCropActivity.starter(this, original, RC_IMAGE_CROP)
    }
}
