package com.example.habitcheckapp

import android.app.Application
import androidx.work.Configuration

/**
 * WorkManager starts on demand from this configuration, the first time DailyResetWorker is
 * scheduled, as no startup provider runs where Robolectric hosts the app.
 */
class HabitCheckApplication : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
