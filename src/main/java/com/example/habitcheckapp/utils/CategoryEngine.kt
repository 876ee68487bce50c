/*
 * Maps an Android package name to one of four fixed category labels by case-insensitive substring
 * matching against hard-coded keyword lists. The groups are checked in order: social, then gaming,
 * then productivity. A name that matches keywords from two groups therefore gets the earlier
 * group's label.
 */
package com.example.habitcheckapp.utils

object CategoryEngine {

    const val CATEGORY_SOCIAL = "Social"
    const val CATEGORY_GAMING = "Gaming"
    const val CATEGORY_PRODUCTIVITY = "Productivity"
    const val CATEGORY_OTHER = "Other"

    fun getCategory(packageName: String): String {

        // Lowercasing makes every keyword test case-insensitive, because all the keywords are
        // written in lowercase; com.Example.GAME still matches "game".
        val pkg = packageName.lowercase()

        // =========================
        // SOCIAL MEDIA
        // =========================

        if (
            pkg.contains("instagram") ||
            pkg.contains("whatsapp") ||
            pkg.contains("facebook") ||
            pkg.contains("twitter") ||
            pkg.contains("snapchat") ||
            pkg.contains("youtube") ||
            pkg.contains("linkedin") ||
            pkg.contains("telegram") ||
            pkg.contains("tiktok")
        ) {
            return CATEGORY_SOCIAL
        }

        // =========================
        // GAMING
        // =========================

        if (
            pkg.contains("pokemongo") ||   // Pokemon Go
            pkg.contains("pubg") ||         // PUBG
            pkg.contains("freefire") ||     // Free Fire
            pkg.contains("fortnite") ||     // Fortnite
            pkg.contains("clashofclans") || // Clash of Clans
            pkg.contains("niantic") ||      // Pokemon Go developer
            pkg.contains("game")            // generic games
        ) {
            // The bare "game" keyword catches any package containing that substring, but only if
            // no social keyword matched first.
            return CATEGORY_GAMING
        }

        // =========================
        // PRODUCTIVITY
        // =========================

        if (
            pkg.contains("chatgpt") ||
            pkg.contains("byju") ||
            pkg.contains("notion") ||
            pkg.contains("office") ||
            pkg.contains("docs") ||
            pkg.contains("meet") ||
            pkg.contains("zoom") ||
            pkg.contains("slack") ||
            pkg.contains("trello")
        ) {
            return CATEGORY_PRODUCTIVITY
        }

        // Reached when no keyword above appears anywhere in the name.
        return CATEGORY_OTHER
    }

}
