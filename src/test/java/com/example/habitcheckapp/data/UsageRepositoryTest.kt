/*
 * Checks that today's usage summary from UsageRepository leaves out the registered home launcher,
 * another launcher, system and Play services packages, this app's own package and very brief use.
 * The apps that remain count toward total screen time and their categories.
 */
package com.example.habitcheckapp.data

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import com.example.habitcheckapp.HOUR
import com.example.habitcheckapp.app
import com.example.habitcheckapp.feedUsage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsageRepositoryTest {

    @Test
    fun launchersSystemAppsThisAppAndBriefUseAreLeftOut() {
        val home = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.acme.home"; name = "Home" } }
        // Registers com.acme.home as the handler of the home intent, so its hour is expected to be
        // dropped as a launcher's.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home)
        feedUsage(
            "com.acme.home" to HOUR,
            "com.sec.android.app.launcher" to HOUR,
            "com.android.systemui" to HOUR,
            "android" to HOUR,
            "com.google.android.gms" to HOUR,
            app.packageName to HOUR,
            "com.whatsapp.brief" to 999L,
            "com.instagram.android" to 2 * HOUR,
            "com.android.chrome" to HOUR
        )

        val summary = runBlocking { UsageRepository(app).getTodayUsage() }!!
        // Only Instagram's 2 h and Chrome's 1 h remain; every other entry, the 999 ms one
        // included, is excluded.
        assertEquals(3 * HOUR, summary.totalScreenTimeMs)
        assertEquals(2 * HOUR, summary.categories.getValue("Social").totalTimeMs)
        // Nothing in the feed is a game, yet the Gaming key must be present with zero, or getValue
        // would throw.
        assertEquals(0L, summary.categories.getValue("Gaming").totalTimeMs)
    }
}
