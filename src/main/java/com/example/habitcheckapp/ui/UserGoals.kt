/*
 * Firebase Realtime Database model for daily step, sleep and screen-time goals.
 */
package com.example.habitcheckapp.ui

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class UserGoals(
    val stepsGoal: Int = 6000,
    val sleepGoalHours: Int = 7,
    val screenTimeGoalHours: Int = 6
)
