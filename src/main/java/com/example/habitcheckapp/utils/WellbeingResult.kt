/*
 * Holds one score, its risk label and hex colour.
 */
package com.example.habitcheckapp.utils

data class WellbeingResult(
    val score: Int,
    val riskLevel: String,
    val riskColor: String
)
