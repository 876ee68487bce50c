/*
 * Checks calculateScore on screen time and steps only, with the other four arguments zero. Screen
 * time is scaled to 60 % before its penalties, steps add bonuses, and each result carries a label
 * and colour chosen by score.
 */
package com.example.habitcheckapp.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class DigitalWellbeingCalculatorTest {

    private val minute = 60_000L
    private val hour = 60 * minute

    private fun score(screenMs: Long, steps: Long = 0) =
        DigitalWellbeingCalculator.calculateScore(screenMs, 0, 0, 0, 0, steps)

    @Test
    fun screenTimeIsAdjustedTo60PercentBeforeEachPenalty() {
        // 400 minutes adjust to exactly 4 h, which is not over 4 h.
        assertEquals(WellbeingResult(100, "Healthy", "#4CAF50"), score(400 * minute))
        // 10 h scales to 6 h and costs 20 points.
        assertEquals(WellbeingResult(80, "Healthy", "#4CAF50"), score(10 * hour))
        // 12 h scales to 7.2 h and costs 40, which brings the score down into Moderate.
        assertEquals(WellbeingResult(60, "Moderate", "#FF9800"), score(12 * hour))
    }

    @Test
    fun stepBonusesAddUpAndTheScoreIsCappedAt100() {
        assertEquals(70, score(12 * hour, steps = 5001).score)
        assertEquals(60, score(12 * hour, steps = 5000).score)
        // Over 5000 steps adds 10 and over 10000 another 10: 60 + 10 + 10 = 80.
        assertEquals(80, score(12 * hour, steps = 10001).score)
        // No screen time and 12000 steps would give 120, capped at 100.
        assertEquals(100, score(0, steps = 12000).score)
    }
}
