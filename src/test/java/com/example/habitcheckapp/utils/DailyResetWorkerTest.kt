/*
 * Runs DailyResetWorker once and checks three effects. Yesterday's usage summary and counters are
 * written under daily_history for this device and date, the unlock and notification counters drop
 * to zero, and one next run is queued as unique work named daily_reset_work.
 */
package com.example.habitcheckapp.utils

import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.habitcheckapp.DEVICE_ID
import com.example.habitcheckapp.app
import com.example.habitcheckapp.feedUsage
import com.example.habitcheckapp.readDatabase
import com.example.habitcheckapp.setDeviceId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DailyResetWorkerTest {

    @Test
    fun midnightRunArchivesTheDayZeroesTheCountersAndSchedulesTheNextRun() {
        setDeviceId()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        // The day that ended at midnight is archived, not the new day's first minutes.
        feedUsage("com.instagram.android" to 90 * 60_000L, "com.android.chrome" to 35 * 60_000L, now = yesterday.timeInMillis)
        // Today's minute of gaming must stay out of the archive, where gaming_usage is expected as
        // 0h 0m.
        feedUsage("com.mygame.puzzle" to 60_000L)
        app.getSharedPreferences("usage_stats", 0).edit().putInt("unlock_count", 5).commit()
        // Two increments give the notification count of 2 that is expected in the archive.
        repeat(2) { CounterManager.incrementNotificationCount(app) }

        val worker = TestListenableWorkerBuilder.from(app, DailyResetWorker::class.java).build()
        // doWork is called directly, so its result is checked without WorkManager scheduling the
        // run.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })

        // The history key is yesterday's date as yyyy-MM-dd in the default locale.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(yesterday.time)
        // Screen time is 90 + 35 = 125 minutes, shown as 2h 5m; the counters come back as longs
        // because the database keeps whole numbers as longs.
        assertEquals(
            mapOf("screen_time" to "2h 5m", "social_usage" to "1h 30m", "gaming_usage" to "0h 0m",
                "productive_usage" to "0h 0m", "unlock_count" to 5L, "notification_count" to 2L),
            readDatabase("daily_history/$DEVICE_ID/$date"))
        assertEquals(0, CounterManager.getUnlockCount(app))
        assertEquals(0, CounterManager.getNotificationCount(app))
        val next = WorkManager.getInstance(app).getWorkInfosForUniqueWork("daily_reset_work").get()
        // Exactly one work item is under the unique name, and it is waiting to run.
        assertEquals(WorkInfo.State.ENQUEUED, next.single().state)
    }
}
