/*
 * Builds one day's wellbeing figures from a WellbeingUIState and writes them to the Firebase
 * Realtime Database under users, device id, health_data and date. The write is asynchronous, and
 * failures are only logged.
 */
package com.example.habitcheckapp.data

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.example.habitcheckapp.ui.WellbeingUIState
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FirebaseRepository {
    private val database: DatabaseReference = FirebaseDatabase.getInstance().reference

    fun uploadTodayStats(context: Context, state: WellbeingUIState) {
        // If ANDROID_ID is null, every such device shares the "unknown_device" node.
        val deviceId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: "unknown_device"
        
        // The date key uses the device's local calendar day.
        val dateStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        
        // Millisecond fields use integer division, so 150000 ms becomes 2 minutes. Sleep divides
        // by 60.0 instead, so 450 minutes becomes 7.5 hours.
        val statsData = hashMapOf(
            "total_screen_time" to (state.totalScreenTimeMs / (1000 * 60)), // Minutes
            "unlock_count" to state.unlockCount,
            "notification_count" to state.notificationCount,
            "steps" to state.steps,
            "sleep_hours" to (state.sleepMinutes / 60.0),
            "calories_burned" to state.calories,
            "heart_rate" to state.heartRate,
            "social_usage" to (state.socialTimeMs / (1000 * 60)),
            "gaming_usage" to (state.gamingTimeMs / (1000 * 60)),
            "productive_usage" to (state.productivityTimeMs / (1000 * 60))
        )
        
        // setValue replaces the whole date node, so a later upload on the same day overwrites the
        // earlier one.
        database.child("users")
            .child(deviceId)
            .child("health_data")
            .child(dateStr)
            .setValue(statsData)
            .addOnFailureListener { e -> Log.e("FirebaseRepo", "Error uploading stats: ${e.message}") }
    }
}
