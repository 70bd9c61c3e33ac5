package com.raltalin.gotune.start

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltalin.gotune.headset.HeadsetStandIn
import com.raltalin.gotune.utils.AUTO_CONNECT
import com.raltalin.gotune.utils.CURRENT_DEVICE_NAME
import com.raltalin.gotune.utils.CURRENT_LAUNCHES
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.SELECTED_PRESET_ID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does, with Robolectric as its host: the Application from the manifest,
 * the launcher activity with the runtime permissions granted, then each activity the app starts,
 * in turn, with its intent (results go back to the activity that asked), while the main looper
 * runs, for a bounded time. Each screen reached is saved as target/screens/N-Name.png and printed
 * with its visible texts. The adapter has one bonded headset, the stand-in in stubs/headset.
 *
 * Options (-D), values the app reads itself: gotune.mac (a headset paired before: its MAC, with the
 * stand-in's name) and gotune.autoConnect are stored in the app's preferences before the start;
 * gotune.presetId is the launch intent's SELECTED_PRESET_ID.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
class StartApp {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val permissions = app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*permissions!!)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val headset = HeadsetStandIn().pair().switchOn()
        val preferences = PreferenceManager.getDefaultSharedPreferences(app).edit()
        // A stored headset is kept as Pairing stores it, with its name, by an app that ran before.
        System.getProperty("gotune.mac")?.let {
            preferences.putString(CURRENT_MAC_ADDRESS, it).putString(CURRENT_DEVICE_NAME, headset.name)
                .putInt(CURRENT_LAUNCHES, 1)
        }
        System.getProperty("gotune.autoConnect")?.let { preferences.putBoolean(AUTO_CONNECT, it.toBoolean()) }
        preferences.commit()

        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("gotune.presetId")?.let { intent!!.putExtra(SELECTED_PRESET_ID, it.toInt()) }
        val started = mutableListOf<Activity>()
        var screen = 0
        while (intent != null && screen < MAX_SCREENS) {
            val activity = Robolectric.buildActivity(
                Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent
            ).setup().get()
            started.add(activity)
            intent = runUntilNextScreen(started)
            show(++screen, activity)
        }
        println("headset: ${headset.handshakes} handshake(s), last EQ received ${headset.lastEq}")
        headset.switchOff()
    }

    /** Runs the main looper until one of the started activities starts another, or time is up. */
    private fun runUntilNextScreen(started: List<Activity>): Intent? {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(SCREEN_TIME_MS / STEP_MS) {
            looper.idleFor(Duration.ofMillis(STEP_MS.toLong()))
            for (activity in started) {
                val shadow = shadowOf(activity)
                shadow.nextStartedActivityForResult?.let { request ->
                    // The system's part for a result: an enable request answers that Bluetooth is on.
                    shadow.receiveResult(request.intent, Activity.RESULT_OK, null)
                    return@repeat
                }
                shadow.nextStartedActivity?.let { return it }
            }
            Thread.sleep(STEP_MS.toLong())
        }
        return null
    }

    private fun show(screen: Int, activity: Activity) {
        val root = activity.window.decorView
        val name = activity.javaClass.simpleName
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { collectTexts(it, texts) }
        println("screen $screen: $name ${texts.joinToString(" | ", "[", "]")}")
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$screen-$name.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    companion object {
        private const val MAX_SCREENS = 10
        private const val SCREEN_TIME_MS = 12_000
        private const val STEP_MS = 20
    }
}
