package com.example.habitcheckapp.data

/**
 * Detailed summary with categorization
 */
data class DetailedUsageSummary(
    val totalScreenTimeMs: Long,
    val categories: Map<String, CategorySummary>,
    val nightUsageMs: Long,
    val topApps: List<AppUsageInfo>,
    val unlockCount: Int = 0,
    val notificationCount: Int = 0
)
