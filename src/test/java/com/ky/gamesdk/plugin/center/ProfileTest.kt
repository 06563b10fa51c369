package com.ky.gamesdk.plugin.center

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import com.ky.gamesdk.plugin.base.PluginCache
import com.ky.gamesdk.plugin.base.data.AccountRepository
import com.ky.gamesdk.plugin.center.bill.BillFragment
import com.ky.gamesdk.plugin.center.crop.KropView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/**
 * The profile, nickname, birthday and avatar.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {

    @get:Rule
    val host = GameHost()

    /**
     * Each call launches a new user center, so the profile reads the cache as it stands at that
     * moment.
     */
    private fun openProfile(): UserCenterActivity = launchUserCenter(0).apply { click(R.id.user_profile) }

    @Test
    fun profileShowsNicknameAndBirthdayAndOpensEachEntry() {
        var activity = openProfile()
        assertEquals("个人资料", activity.text(R.id.abc_title))
        assertEquals("小凯", activity.text(R.id.nickname))
        assertEquals("未设置", activity.text(R.id.birthday))
        val entries = mapOf(
            R.id.alter_nickname to AlterNicknameFragment::class.java,
            R.id.set_birthday to SetBirthdayFragment::class.java,
            R.id.bill to BillFragment::class.java
        )
        for ((entry, screen) in entries) {
            activity.click(entry)
            assertEquals(screen, activity.screen!!.javaClass)
            // Back pops the entry's screen, and idling the main looper lets that pop finish before
            // the next entry is tapped.
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
        }
        activity.click(R.id.alter_avatar)
        openStarted(AlterAvatarActivity::class.java)

        // The profile is opened again after these changes so it reads the new values. An empty
        // nickname shows as "未设置", like an unset birthday.
        PluginCache.userProfile.nickname = ""
        PluginCache.userProfile.birthday = "1990-01-02"
        activity = openProfile()
        assertEquals("未设置", activity.text(R.id.nickname))
        assertEquals("1990-01-02", activity.text(R.id.birthday))
    }

    @Test
    fun nicknameRefusesBlankAndSavesANewOne() {
        val activity = openProfile()
        activity.click(R.id.alter_nickname)
        assertEquals("小凯", activity.text(R.id.edit_nickname))
        activity.type(R.id.edit_nickname, "   ")
        activity.click(R.id.alter_nickname)
        assertEquals("新昵称不能为空", latestToast())
        activity.type(R.id.edit_nickname, "凯哥")
        activity.click(R.id.alter_nickname)
        waitUntil { latestToast() == "修改昵称成功" }
        assertEquals("凯哥", PluginCache.userProfile.nickname)
        assertTrue(activity.screen is UserProfileFragment)
        assertEquals("凯哥", activity.text(R.id.nickname))
    }

    /**
     * Setting NumberPicker.value in code does not notify its listener, so the listener is called
     * by hand with the old and new values, as a scroll would do.
     */
    private fun pick(activity: Activity, id: Int, value: Int) {
        val picker = activity.findViewById<NumberPicker>(id)
        val old = picker.value
        picker.value = value
        shadowOf(picker).onValueChangeListener.onValueChange(picker, old, value)
    }

    @Test
    fun birthdayIsPickedWithDaysFittingTheMonthAndSavedOnce() {
        var activity = openProfile()
        activity.click(R.id.set_birthday)
        activity.click(R.id.abc_submit)
        assertEquals("请选择您的生日", latestToast())
        pick(activity, R.id.year_picker, 2000)
        // 2000 is a leap year, so February gets 29 days.
        pick(activity, R.id.month_picker, 2)
        assertEquals(29, activity.findViewById<NumberPicker>(R.id.day_picker).maxValue)
        pick(activity, R.id.day_picker, 29)
        // 2001 is not a leap year, so the chosen day 29 is pulled back to 28.
        pick(activity, R.id.year_picker, 2001)
        assertEquals(28, activity.findViewById<NumberPicker>(R.id.day_picker).value)
        activity.click(R.id.abc_submit)
        waitUntil { latestToast() == "生日设置成功" }
        assertEquals("2001-02-28", PluginCache.userProfile.birthday)
        assertEquals("2001-02-28", activity.text(R.id.birthday))

        activity.click(R.id.set_birthday)
        assertEquals(2001, activity.findViewById<NumberPicker>(R.id.year_picker).value)
        assertEquals(2, activity.findViewById<NumberPicker>(R.id.month_picker).value)
        assertEquals(28, activity.findViewById<NumberPicker>(R.id.day_picker).value)
        // The saved date is preselected, so submit stays disabled until the date differs.
        assertFalse(activity.findViewById<View>(R.id.abc_submit).isEnabled)
    }

    /**
     * A 200x100 solid blue PNG. The quality argument has no effect on PNG.
     */
    private fun bluePicture(file: File): Uri {
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun centerColor(view: ImageView): Int {
        // A second of main-looper time lets posted loads and fades finish before the view is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }

    /**
     * Thresholds rather than an exact match, since scaling and JPEG compression shift the channels
     * a little.
     */
    private fun isBlue(color: Int) = Color.blue(color) > 200 && Color.red(color) < 60 && Color.green(color) < 60

    @Test
    fun anAlbumPictureIsCroppedUploadedAndShown() {
        // The saved account row for 10001 must exist, so that its avatar column can be checked
        // after the upload.
        AccountRepository.instance.writableDatabase.execSQL(
            "INSERT OR REPLACE INTO account (user_id, username, password) VALUES (?, ?, ?)", arrayOf("10001", "player10001", "saved")
        )
        UserCenterActivity.starter(RuntimeEnvironment.getApplication(), 0)
        // The intent that starter() sent is the one built, so the launch goes through starter's
        // own extras.
        val center = Robolectric.buildActivity(UserCenterActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        center.get().click(R.id.user_profile)
        center.get().click(R.id.alter_avatar)
        val chooser = openStarted(AlterAvatarActivity::class.java)
        chooser.click(R.id.album)
        val pick = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = bluePicture(File(chooser.cacheDir, "picked.png"))
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))

        val cropRequest = shadowOf(chooser).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, cropRequest.intent).setup().get()
        // The crop exists only once the picture has loaded, so done is tapped after that.
        waitUntil { crop.findViewById<KropView>(R.id.cropper).croppedBitmap != null }
        crop.click(R.id.crop_done)
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val cropped = shadowOf(crop).resultIntent
        // A JPEG file always begins with the bytes FF D8, so the crop is saved as JPEG.
        assertTrue(File(cropped.data!!.path!!).readBytes().take(2) == listOf(0xFF.toByte(), 0xD8.toByte()))

        shadowOf(chooser).receiveResult(cropRequest.intent, Activity.RESULT_OK, cropped)
        waitUntil { chooser.isFinishing }
        val url = PluginCache.userProfile.avatar!!
        // The uploaded avatar is served by the local GameHost under the player's id.
        assertTrue(url.startsWith("http://127.0.0.1:${GameHost.port}/avatar/10001/"))
        waitUntil {
            AccountRepository.instance.readableDatabase.rawQuery("SELECT avatar FROM account WHERE user_id = ?", arrayOf("10001"))
                .use { it.moveToFirst() && it.getString(0) == url }
        }

        // Pausing and resuming makes the profile screen reload the avatar.
        center.pause().resume()
        val profileAvatar = center.get().findViewById<ImageView>(R.id.avatar)
        waitUntil { isBlue(centerColor(profileAvatar)) }
        // The home screen behind the profile must show the new avatar as well.
        center.get().onBackPressed()
        waitUntil { isBlue(centerColor(center.get().findViewById(R.id.avatar))) }
    }

    @Test
    fun aCameraPictureOpensTheCropScreenAfterTheSystemRecreatesTheChooser() {
        // as on a device, the app's external files lie inside the external storage
        val externalFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!
        ShadowEnvironment.setExternalStorageDirectory(externalFiles.parentFile!!.parentFile!!.parentFile!!.toPath())
        val first = Robolectric.buildActivity(AlterAvatarActivity::class.java).setup()
        first.get().click(R.id.capture)
        val capture = shadowOf(first.get()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // the system kills the chooser while the camera is open, and builds it again from its state
        val state = Bundle()
        first.saveInstanceState(state)
        val chooser = Robolectric.buildActivity(AlterAvatarActivity::class.java).setup(state).get()
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo is written where the camera would put it: the file named in EXTRA_OUTPUT, in
        // the recreated chooser's Pictures directory.
        val photo = File(chooser.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        bluePicture(photo)
        // With EXTRA_OUTPUT the camera returns no data, so the recreated chooser can only find the
        // photo through its saved state.
        shadowOf(chooser).receiveResult(capture.intent, Activity.RESULT_OK, null)
        val cropRequest = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(Uri.fromFile(photo), cropRequest.intent.getParcelableExtra<Uri>("IMAGE_URI"))
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, cropRequest.intent).setup().get()
        waitUntil { crop.findViewById<KropView>(R.id.cropper).croppedBitmap != null }
    }

    @Test
    fun aPictureThatCannotBeLoadedIsSaidSo() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageCropActivity::class.java)
            .putExtra("IMAGE_URI", Uri.fromFile(File("/nonexistent/picture.png")))
        Robolectric.buildActivity(ImageCropActivity::class.java, intent).setup()
        waitUntil { latestToast() == "图片加载失败" }
    }

    @Test
    fun theCropIsThePartOfThePictureInTheWindowAndDraggingStopsAtItsEdge() {
        val picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            drawColor(Color.RED)
            // The clip limits the blue fill to x 100..199, so the left half is red and the right
            // half is blue.
            clipRect(100, 0, 200, 100)
            drawColor(Color.BLUE)
        }
        // a 200px window, 32px from each edge; the picture is scaled by 2 to cover it
        val view = KropView(RuntimeEnvironment.getApplication(), null)
        // 264 = 200 + 2 × 32. Scaled by 2 the picture is 400x200, centred on the window, so the
        // window covers picture x 50..150. The crop is therefore 100x100 in picture pixels.
        view.layout(0, 0, 264, 264)
        view.setBitmap(picture)
        var crop = view.croppedBitmap!!
        assertEquals(100, crop.width)
        assertEquals(100, crop.height)
        // Crop x 10 is picture x 60, which is red. Crop x 90 is picture x 140, which is blue.
        assertEquals(Color.RED, crop.getPixel(10, 50))
        assertEquals(Color.BLUE, crop.getPixel(90, 50))

        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // A 1000px drag to the right is far past the edge. The picture stops with its left edge at
        // the window, so the crop covers picture x 0..100, all red.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1100f, 100f, 0))
        crop = view.croppedBitmap!!
        assertEquals(Color.RED, crop.getPixel(10, 50))
        assertEquals(Color.RED, crop.getPixel(90, 50))
    }
}
