/*
 * Turns total screen time and step count into a 0–100 score plus a risk label and hex colour,
 * returned as a WellbeingResult.
 */
package com.example.habitcheckapp.utils

object DigitalWellbeingCalculator {

    private const val SCREEN_TIME_ADJUSTMENT = 0.60 // Adjust to 60%

    fun calculateScore(
        totalScreenTimeMs: Long,
        socialMediaMs: Long,
        gamingMs: Long,
        productivityMs: Long,
        nightUsageMs: Long,
        steps: Long = 0,
        sleepMinutes: Long = 0,
        calories: Double = 0.0
    ): WellbeingResult {
        // 1️⃣ Adjust total screen time usage (60%)
        val adjustedScreenTimeMs = (totalScreenTimeMs * SCREEN_TIME_ADJUSTMENT).toLong()

        var score = 100

        // 2️⃣ Screen time penalties (using ADJUSTED screen time)
        val screenTimeInHours = adjustedScreenTimeMs / (1000.0 * 60 * 60)
        
        // The penalties stack: 10 h raw is 6 h adjusted and costs 20, while 12 h raw is 7.2 h and
        // costs 40.
        if (screenTimeInHours > 4.0) {
            score -= 20
        }
        if (screenTimeInHours > 7.0) {
            score -= 20
        }
        
        // 3️⃣ Activity bonuses
        if (steps > 5000) score += 10
        if (steps > 10000) score += 10

        // The clamp caps the best case, 100 + 20, at 100.
        score = maxOf(0, minOf(100, score))

        // Both penalties with under 5,000 steps give 60, which is Moderate.
        val (riskLevel, riskColor) = when {
            score >= 80 -> "Healthy" to "#4CAF50"
            score >= 50 -> "Moderate" to "#FF9800"
            else -> "High Risk" to "#F44336"
        }

        return WellbeingResult(
            score = score,
            riskLevel = riskLevel,
            riskColor = riskColor
        )
    }
}
