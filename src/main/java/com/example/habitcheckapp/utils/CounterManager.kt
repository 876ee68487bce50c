/*
 * Keeps per-day counters as Ints in private shared preferences, reading 0 for a missing key.
 * Increments are synchronized on this object, so concurrent callers in the process don't lose
 * counts.
 */
package com.example.habitcheckapp.utils

import android.content.Context

/**
 * Today's unlock and notification counts, kept in the "usage_stats" preferences that
 * DailyResetWorker zeroes at midnight.
 */
object CounterManager {

    private const val PREFS_NAME = "usage_stats"
    private const val KEY_UNLOCK_COUNT = "unlock_count"
    private const val KEY_NOTIFICATION_COUNT = "notification_count"

    fun getUnlockCount(context: Context): Int = prefs(context).getInt(KEY_UNLOCK_COUNT, 0)

    fun getNotificationCount(context: Context): Int = prefs(context).getInt(KEY_NOTIFICATION_COUNT, 0)

    fun incrementNotificationCount(context: Context) = increment(context, KEY_NOTIFICATION_COUNT)

    fun incrementUnlockCount(context: Context) = increment(context, KEY_UNLOCK_COUNT)

    @Synchronized
    private fun increment(context: Context, key: String) {
        val prefs = prefs(context)
        // apply updates the in-memory map at once, so the next increment reads the new value
        // before the disk write ends.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
