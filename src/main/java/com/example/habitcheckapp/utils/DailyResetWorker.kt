/*
 * Runs once around each local midnight to archive the previous day's usage totals to Firebase
 * Realtime Database, then zero the unlock and notification counters kept in the "usage_stats"
 * preferences. doWork reads yesterday's figures through UsageRepository, writes them under the
 * device's ANDROID_ID and date, and resets the counters. It then calls scheduleNextReset, so the
 * worker re-enqueues itself as unique work. Any exception returns retry, so WorkManager reruns the
 * same request and rescheduling happens on that rerun.
 */
package com.example.habitcheckapp.utils

import android.content.Context
import android.provider.Settings
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.example.habitcheckapp.data.UsageRepository
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DailyResetWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val repository = UsageRepository(applicationContext)
            
            // 1. Capture Yesterday's Data: the day that ended at the last midnight, up to its last
            // moment
            val midnight = Calendar.getInstance()
            midnight.set(Calendar.HOUR_OF_DAY, 0)
            midnight.set(Calendar.MINUTE, 0)
            midnight.set(Calendar.SECOND, 0)
            midnight.set(Calendar.MILLISECOND, 0)
            // The timestamp is the last millisecond of yesterday; run at 00:00:05 on the 10th, it
            // falls at 23:59:59.999 on the 9th.
            val yesterdayUsage = repository.getTodayUsage(midnight.timeInMillis - 1)
            
            // On a null result nothing is written or reset, but the next run is still scheduled
            // below.
            if (yesterdayUsage != null) {
                // A null ANDROID_ID falls back to the "unknown" node, so all such devices share
                // one history branch.
                val deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
                
                // Yesterday's date
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DAY_OF_YEAR, -1)
                // This key is yesterday's calendar date in yyyy-MM-dd, so a second run for the
                // same day overwrites the same path.
                val yesterdayDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)

                // 2. Save to Firebase
                val historyData = mapOf(
                    "screen_time" to formatDuration(yesterdayUsage.totalScreenTimeMs),
                    "social_usage" to formatDuration(yesterdayUsage.categories["Social"]?.totalTimeMs ?: 0L),
                    "gaming_usage" to formatDuration(yesterdayUsage.categories["Gaming"]?.totalTimeMs ?: 0L),
                    "productive_usage" to formatDuration(yesterdayUsage.categories["Productivity"]?.totalTimeMs ?: 0L),
                    "unlock_count" to yesterdayUsage.unlockCount,
                    "notification_count" to yesterdayUsage.notificationCount
                )

                val db = FirebaseDatabase.getInstance().reference
                // setValue is not awaited here; the local counters are reset right after the write
                // is started.
                db.child("daily_history")
                    .child(deviceId)
                    .child(yesterdayDate)
                    .setValue(historyData)
                
                // 3. Reset Local Counters
                resetDailyCounters()
            }

            // 4. Reschedule for next midnight
            scheduleNextReset(applicationContext)

            Result.success()
        } catch (e: Exception) {
            // Retry reruns this worker later without reaching scheduleNextReset in this attempt.
            Result.retry()
        }
    }

    private fun resetDailyCounters() {
        val prefs = applicationContext.getSharedPreferences("usage_stats", Context.MODE_PRIVATE)
        // Records today as the reset date alongside the zeroed counters.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        prefs.edit()
            .putInt("unlock_count", 0)
            .putInt("notification_count", 0)
            .putString("last_reset_date", today)
            .apply()
    }

    private fun formatDuration(ms: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(ms)
        // Minutes are taken mod 60 and seconds are dropped: 5,430,000 ms gives "1h 30m".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60
        return "${hours}h ${minutes}m"
    }

    companion object {
        fun scheduleNextReset(context: Context) {
            val currentDate = Calendar.getInstance()
            val dueDate = Calendar.getInstance()
            
            // Set execution time to 00:00:00
            dueDate.set(Calendar.HOUR_OF_DAY, 0)
            dueDate.set(Calendar.MINUTE, 0)
            dueDate.set(Calendar.SECOND, 0)
            
            // If already past midnight today, set for tomorrow
            if (dueDate.before(currentDate)) {
                // Called at 00:00:10, today's midnight is already past, so the delay becomes about
                // 23h 59m 50s.
                dueDate.add(Calendar.HOUR_OF_DAY, 24)
            }
            
            val timeDiff = dueDate.timeInMillis - currentDate.timeInMillis
            
            val workRequest = OneTimeWorkRequest.Builder(DailyResetWorker::class.java)
                .setInitialDelay(timeDiff, TimeUnit.MILLISECONDS)
                .addTag("daily_reset")
                .build()
                
            // REPLACE drops any pending work with this name, so repeated calls leave one scheduled
            // reset.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "daily_reset_work",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }
    }
}
