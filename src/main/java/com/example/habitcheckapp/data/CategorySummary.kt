package com.example.habitcheckapp.data

/**
 * Summary of usage for a specific category
 */
data class CategorySummary(
    val categoryName: String,
    val totalTimeMs: Long,
    val apps: List<AppUsageInfo>,
    val color: String,
    val topAppsText: String = ""
)
