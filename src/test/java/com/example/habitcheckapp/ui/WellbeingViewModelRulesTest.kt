/*
 * Exercises the alert rules of WellbeingViewModel's refresh. Each case feeds usage, writes
 * parental limits for the device into the database and an unlock count into preferences. It then
 * reads the alerts from uiState and, where a rule fires, the entries logged under usage_alerts for
 * today. Screen time warns from 80 % of its limit, and a category limit of zero turns that
 * category's rule off. The last test checks that a cleared view model stops taking updates from
 * the goals node.
 */
package com.example.habitcheckapp.ui

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.ViewModelStore
import com.example.habitcheckapp.DEVICE_ID
import com.example.habitcheckapp.HOUR
import com.example.habitcheckapp.app
import com.example.habitcheckapp.feedUsage
import com.example.habitcheckapp.hoursFromNow
import com.example.habitcheckapp.readDatabase
import com.example.habitcheckapp.resetProcessState
import com.example.habitcheckapp.runUntil
import com.example.habitcheckapp.setDeviceId
import com.example.habitcheckapp.today
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WellbeingViewModelRulesTest {

    private val sleepAlert = "Device usage detected during protected sleep hours."

    @Before
    fun setUp() {
        resetProcessState()
        setDeviceId()
    }

    /** A refresh of a new view model under these limits, with this many unlocks today. */
    private fun alertsUnder(limits: ParentalLimits, unlocks: Int = 0): List<String> {
        // Tests call this several times with different limits, so each call starts from reset
        // process state with a fresh view model.
        resetProcessState()
        FirebaseDatabase.getInstance().reference.child("parental_control/$DEVICE_ID").setValue(limits)
        // commit writes synchronously, so the count is stored before the view model can read it.
        app.getSharedPreferences("usage_stats", 0).edit().putInt("unlock_count", unlocks).commit()
        val viewModel = WellbeingViewModel(app)
        // Refreshing before the written limits reach uiState could judge usage against other
        // limits.
        runUntil { viewModel.uiState.value!!.parentalLimits == limits }
        viewModel.refreshData()
        // The alerts are read only once loading has finished.
        runUntil { !viewModel.uiState.value!!.isLoading }
        return viewModel.uiState.value!!.alerts
    }

    // Out of the sleep window, a day's limits that nothing in these tests reaches.
    private val limits = ParentalLimits(enabled = true, max_screen_time = 24, max_unlock_count = 1000,
        sleep_start = hoursFromNow(1), sleep_end = hoursFromNow(2), social_limit = 0, gaming_limit = 0)

    @Test
    fun aSleepWindowThatWrapsPastMidnightCoversTheHoursOnBothSides() {
        feedUsage("com.android.chrome" to HOUR)
        // Start one hour ahead and end two hours ahead form a window that now lies outside, so no
        // sleep alert appears.
        assertFalse(alertsUnder(limits).contains(sleepAlert))

        // From two hours ahead round the clock to one hour ahead: now lies in it, whatever the hour.
        val alerts = alertsUnder(limits.copy(sleep_start = hoursFromNow(2), sleep_end = hoursFromNow(1)))
        assertTrue(alerts.contains(sleepAlert))
        // Only the sleep rule is within reach here, so exactly one entry is logged under today's
        // date.
        val logged = readDatabase("usage_alerts/$DEVICE_ID/${today()}") as Map<*, *>
        assertEquals(listOf("sleep_violation"), logged.values.map { (it as Map<*, *>)["type"] })
    }

    @Test
    fun screenTimeAndUnlocksWarnFrom80PercentOfTheirLimits() {
        // 7 h scale to 4.2 h: at least 80 % of 5 h, and under it.
        feedUsage("com.android.chrome" to 7 * HOUR)
        // 80 unlocks against a limit of 100 is exactly 80 %, so the boundary itself warns.
        val near = alertsUnder(limits.copy(max_screen_time = 5, max_unlock_count = 100), unlocks = 80)
        assertTrue(near.contains("You are close to your daily screen time limit."))
        assertTrue(near.contains("You are nearing your unlock limit."))

        // 4.2 h is 70 % of 6 h and 79 unlocks is 79 % of 100, so no warning starting with "You
        // are" appears.
        val below = alertsUnder(limits.copy(max_screen_time = 6, max_unlock_count = 100), unlocks = 79)
        assertFalse(below.any { it.startsWith("You are") })

        // Reaching the limit switches to the exceeded messages: 4.2 h is over 4 h, and 80 unlocks
        // equal the limit of 80.
        val over = alertsUnder(limits.copy(max_screen_time = 4, max_unlock_count = 80), unlocks = 80)
        assertTrue(over.contains("Screen time limit exceeded. Today's usage: 4.2h."))
        assertTrue(over.contains("Unlock limit exceeded. Device unlocked 80 times today."))
    }

    @Test
    fun aCategoryLimitOfZeroIsOff() {
        // 2 h of each scale to 72 minutes.
        feedUsage("com.instagram.android" to 2 * HOUR, "com.mygame.puzzle" to 2 * HOUR, "notion.id" to 2 * HOUR)
        // All category limits are zero in the base limits, so the 72 scaled minutes per category
        // raise no category alert.
        val off = alertsUnder(limits)
        assertFalse(off.any { it.contains("allowed limit") })

        // 72 minutes fire at a limit of 72 and at 60, but not at 73, so a category alerts once
        // usage reaches its limit; Social is expected before Productive.
        val on = alertsUnder(limits.copy(social_limit = 72, gaming_limit = 73, productive_limit = 60))
        assertEquals(
            listOf("Social Media usage exceeded today's allowed limit.", "Productive usage exceeded today's allowed limit."),
            on.filter { it.contains("allowed limit") })
    }

    @Test
    fun everyViolationOfOneRefreshIsLogged() {
        feedUsage("com.instagram.android" to 2 * HOUR, "com.mygame.puzzle" to 2 * HOUR, "notion.id" to 2 * HOUR)
        // Every limit is low and the sleep window wraps around now, so all six rules fire in the
        // same refresh.
        alertsUnder(limits.copy(max_screen_time = 1, max_unlock_count = 0, sleep_start = hoursFromNow(2),
            sleep_end = hoursFromNow(1), social_limit = 1, gaming_limit = 1, productive_limit = 1))
        val logged = readDatabase("usage_alerts/$DEVICE_ID/${today()}") as Map<*, *>
        // Compared as a set, so only which types were logged matters, not their order or how many
        // of each.
        assertEquals(setOf("screen_time", "unlock_count", "sleep_violation", "social_limit", "gaming_limit", "productive_limit"),
            logged.values.map { (it as Map<*, *>)["type"] }.toSet())
    }

    @Test
    fun aClearedViewModelNoLongerListensToTheDatabase() {
        // A store of its own lets the test clear the view model as an owner's destruction would.
        val store = ViewModelStore()
        val viewModel = ViewModelProvider(store, AndroidViewModelFactory.getInstance(app))[WellbeingViewModel::class.java]
        // Idling the main looper first lets the initial database callbacks arrive before clearing.
        shadowOf(Looper.getMainLooper()).idle()
        store.clear()
        // Written after clearing, this goal could reach uiState only through a listener still
        // attached.
        FirebaseDatabase.getInstance().reference.child("goals/$DEVICE_ID").setValue(UserGoals(stepsGoal = 9000))
        shadowOf(Looper.getMainLooper()).idle()
        // The goals keep their defaults, so nothing delivered after clearing changed the state.
        assertEquals(UserGoals(), viewModel.uiState.value!!.goals)
    }
}
