/*
 * Launches MainActivity after a day of usage across four packages, then checks the dashboard
 * figures, the score and the enqueued daily reset. It ends by saving a screenshot, which draws
 * real pixels under NATIVE graphics mode.
 */
package com.example.habitcheckapp

import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.habitcheckapp.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    @Test
    fun startShowsTheDashboardComputedFromTodaysUsageAndSchedulesTheReset() {
        setDeviceId()
        // 20 h in all: scaled by 0.6 to 12 h for the dashboard.
        feedUsage(
            "com.instagram.android" to 10 * HOUR,
            "com.supercell.clashofclans" to 5 * HOUR,
            "notion.id" to 3 * HOUR,
            "com.android.chrome" to 2 * HOUR
        )

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.awaitRefresh()

        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals("12h 0m", text(R.id.tvScreenTime))
        assertEquals("6h 0m", text(R.id.tvSocialTime))
        assertEquals("3h 0m", text(R.id.tvGamingTime))
        // Only the 3 h of notion.id count as productive: 3 × 0.6 = 1.8 h = 1h 48m, and Chrome's
        // 1.2 h falls in none of the three groups.
        assertEquals("1h 48m", text(R.id.tvProductivityTime))
        // 12 h is adjusted again to 7.2 h for the score: over 4 h and over 7 h.
        assertEquals("60", text(R.id.tvWellbeingScore))
        assertEquals("Moderate", text(R.id.tvWellbeingRisk))

        // Exactly one enqueued entry must exist under the unique name, so launching schedules the
        // reset once.
        val work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("daily_reset_work").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        // Written to target/screenshots/dashboard.png.
        activity.saveScreenshot("dashboard")
    }
}
