package com.example.habitcheckapp

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.example.habitcheckapp.ui.MainActivity
import com.example.habitcheckapp.ui.WellbeingViewModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val HOUR = 3_600_000L
const val DEVICE_ID = "device-42"

val app get() = RuntimeEnvironment.getApplication()

/**
 * Robolectric gives each test a new Application, but the process-wide singletons of the app and its
 * libraries outlive it: the view model factory (which would hand view models the first test's
 * Application) and the in-memory database.
 */
fun resetProcessState() {
    AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    FirebaseDatabase.getInstance().reference.setValue(null)
}

/** The time of day this many hours from now, as "HH:mm". */
fun hoursFromNow(hours: Int): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis() + hours * HOUR))

fun setDeviceId() = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)

/** The foreground time for each package up to [now] (by default today's), as UsageStatsManager reports it. */
fun feedUsage(vararg usage: Pair<String, Long>, now: Long = System.currentTimeMillis()) {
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

fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

/** Opens MainActivity as the launcher does and waits for its first refresh. */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { it.awaitRefresh() }

/** The stored value at a path of the in-memory database, as a map for a node. */
fun readDatabase(path: String): Any? {
    var snapshot: DataSnapshot? = null
    val node = FirebaseDatabase.getInstance().reference.child(path)
    val listener = node.addValueEventListener(object : ValueEventListener {
        override fun onDataChange(data: DataSnapshot) { snapshot = data }
        override fun onCancelled(error: DatabaseError) {}
    })
    runUntil { snapshot != null }
    node.removeEventListener(listener)
    return snapshot!!.getValue(Any::class.java)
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
