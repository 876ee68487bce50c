package com.example.habitcheckapp.ui

import com.google.firebase.database.IgnoreExtraProperties

// Represents the parental limits loaded from Firebase
@IgnoreExtraProperties
data class ParentalLimits(
    val enabled: Boolean = false,
    val max_screen_time: Int = 5,
    val max_unlock_count: Int = 100,
    val sleep_start: String = "22:00",
    val sleep_end: String = "07:00",
    val social_limit: Int = 60,
    val gaming_limit: Int = 60,
    val productive_limit: Int = 0
)
