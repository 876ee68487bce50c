package com.example.habitcheckapp.ui

import com.example.habitcheckapp.data.CategorySummary

/**
 * Represents the complete UI state for the dashboard.
 *
 * @property score Calculated digital wellbeing score
 * @property riskLevel Risk level label, e.g. "Healthy"
 * @property riskColor Color code for the risk level (Hex)
 * @property totalScreenTimeMs Total usage in milliseconds
 * @property socialTimeMs Time on social apps
 * @property gamingTimeMs Time on gaming apps
 * @property productivityTimeMs Time on productive/educational apps
 * @property violationsToday Parental lock violations count
 * @property deviceId Identifier of this device
 * @property aiInsights Advice text shown to the user
 * @property categories The last refresh's usage categories, each with its apps
 */
data class WellbeingUIState(
    val score: Int = 0,
    val riskLevel: String = "Healthy",
    val riskColor: String = "#4CAF50",
    val totalScreenTimeMs: Long = 0L,
    val socialTimeMs: Long = 0L,
    val gamingTimeMs: Long = 0L,
    val productivityTimeMs: Long = 0L,
    val steps: Long = 0L,
    val calories: Double = 0.0,
    val heartRate: Int = 0,
    val sleepMinutes: Long = 0L,
    val unlockCount: Int = 0,
    val notificationCount: Int = 0,
    val isGoogleFitConnected: Boolean = false,
    val needsUsagePermission: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val alerts: List<String> = emptyList(),
    val goals: UserGoals = UserGoals(),
    val parentalLimits: ParentalLimits = ParentalLimits(),
    val violationsToday: Int = 0,
    val deviceId: String = "",
    val aiInsights: String = "Your digital habits look balanced today. Keep it up!",
    val categories: Map<String, CategorySummary> = emptyMap()
)
