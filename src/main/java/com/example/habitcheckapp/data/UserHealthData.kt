package com.example.habitcheckapp.data

import com.google.firebase.database.IgnoreExtraProperties

// Represents the raw health stats stored in Firebase
@IgnoreExtraProperties
data class UserHealthData(
    val total_screen_time: Long = 0,
    val unlock_count: Int = 0,
    val notification_count: Int = 0,
    val steps: Long = 0,
    val sleep_hours: Double = 0.0,
    val heart_points: Int = 0,
    val calories_burned: Double = 0.0
)
