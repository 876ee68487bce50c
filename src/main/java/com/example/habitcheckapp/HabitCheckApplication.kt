package com.example.habitcheckapp

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.work.Configuration
import com.example.habitcheckapp.utils.CounterManager

/**
 * What lives as long as the process: the unlock counter, and WorkManager, which starts on demand
 * from this configuration the first time DailyResetWorker is scheduled (no startup provider runs
 * where Robolectric hosts the app).
 */
class HabitCheckApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // Each unlock is counted while the process lives: since API 26 a receiver in the manifest
        // no longer gets this implicit broadcast.
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = CounterManager.incrementUnlockCount(context)
        }, IntentFilter(Intent.ACTION_USER_PRESENT))
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
