/*
 * Holds one app's usage figures; usageTimeHours rounds milliseconds to one decimal hour.
 */
package com.example.habitcheckapp.data

import android.graphics.drawable.Drawable

data class AppUsageInfo(
    val packageName: String,
    val appName: String,
    val usageTimeMs: Long,
    val icon: Drawable? = null,
    val category: String = "Other"
) {
    /**
     * For example, 4000000 ms gives 1.11 hours, which rounds to 1.1.
     */
    val usageTimeHours: Double get() = Math.round(usageTimeMs / 3600000.0 * 10.0) / 10.0
}
