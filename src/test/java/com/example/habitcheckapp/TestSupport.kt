package com.example.habitcheckapp

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import com.example.habitcheckapp.ui.MainActivity
import com.example.habitcheckapp.ui.WellbeingViewModel
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.io.File

const val HOUR = 3_600_000L
const val DEVICE_ID = "device-42"

val app get() = RuntimeEnvironment.getApplication()

fun setDeviceId() = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)

/** Today's foreground time for each package, as UsageStatsManager reports it. */
fun feedUsage(vararg usage: Pair<String, Long>) {
    val now = System.currentTimeMillis()
    val usm = app.getSystemService(UsageStatsManager::class.java)
    for ((pkg, ms) in usage) {
        shadowOf(usm).addUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            UsageStatsBuilder.newBuilder().setPackageName(pkg).setTotalTimeInForeground(ms)
                .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build()
        )
    }
}

/** Runs the main looper until the condition holds, letting background work finish meanwhile. */
fun runUntil(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition never held")
}

fun MainActivity.viewModel() = ViewModelProvider(this)[WellbeingViewModel::class.java]

/** Waits for the refresh in flight to end. */
fun MainActivity.awaitRefresh() = runUntil { viewModel().uiState.value?.isLoading == false }

/** What the activity shows, drawn to target/screenshots/<name>.png (tests in GraphicsMode NATIVE). */
fun Activity.saveScreenshot(name: String) {
    val root = window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val file = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
