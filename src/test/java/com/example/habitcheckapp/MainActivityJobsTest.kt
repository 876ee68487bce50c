/*
 * Robolectric tests that drive MainActivity through its dialogs, tabs and background jobs. Each
 * test starts from a reset view model factory, an empty in-memory database and a fixed device id.
 * Tests seed usage stats, database nodes, unlock broadcasts or notifications first. They then
 * launch and wait for a refresh with the shared helpers. Last, they check views, toasts, started
 * intents and the values written to the database.
 */
package com.example.habitcheckapp

import android.app.Activity
import android.app.AppOpsManager
import android.app.Notification
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.example.habitcheckapp.ui.MainActivity
import com.example.habitcheckapp.ui.ParentalLimits
import com.example.habitcheckapp.utils.NotificationCountService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {

    @Before
    fun setUp() {
        // Clears the singletons before each test, so limits, alerts or uploads stored by one test
        // can't reach the next.
        resetProcessState()
        // The fixed ANDROID_ID keys the database paths these tests read, such as
        // parental_control/device-42.
        setDeviceId()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.tab(id: Int) { findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id }
    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The stored limits reach the state on the main thread, but the start's own refresh may finish
     * before them (as it may before a real database answers): refresh again once they are there.
     */
    private fun MainActivity.refreshOnceLimitsArrive() = apply {
        // Waits for the enabled limits each caller stored before launch. The refresh that follows
        // then judges usage against them.
        runUntil { viewModel().uiState.value!!.parentalLimits.enabled }
        findViewById<Button>(R.id.btnRefresh).performClick()
        awaitRefresh()
    }

    /**
     * The title view of appcompat's dialog layout; a dialog without one fails the test on the !!.
     */
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun withoutUsageAccessTheDialogOpensTheSettingsOrGoesOnToSignIn() {
        // Only MODE_ALLOWED counts as granted, so MODE_IGNORED makes the app see usage access as
        // missing.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the dialogs posted during start show before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        // One dialog from the start's own check, one from the view model's flag.
        val dialogs = ShadowDialog.getShownDialogs().map { it as AlertDialog }
        assertEquals(listOf("Usage Permission Required", "Usage Permission Required"), dialogs.map { it.title() })
        // The positive button of the second dialog must start the usage access settings screen.
        dialogs[1].getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.action)
        // Back from the settings, sign-in goes on.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null)
        // Polled, since the sign-in start may follow background work rather than the result at
        // once.
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(googleSignInIntent().component, shadowOf(activity).nextStartedActivity.component)

        // The first dialog's negative button toasts and then goes on to the same sign-in screen.
        dialogs[0].getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("Usage permission is required for full functionality.", ShadowToast.getTextOfLatestToast())
        assertEquals(googleSignInIntent().component, shadowOf(activity).nextStartedActivity.component)
    }

    /**
     * Built only for its component, which is compared with what the activity started.
     */
    private fun googleSignInIntent() =
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signInIntent

    @Test
    fun silentSignInFailsHereSoTheSignInScreenOpensAndItsFailureIsToasted() {
        val activity = launch()
        // Silent sign-in fails under Robolectric, so the first activity started for a result is
        // the sign-in screen.
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(googleSignInIntent().component, signIn.intent.component)

        // A cancelled result with no data must toast "Sign in failed: " and a numeric code; the
        // toast text is the assert message, so a failure shows it.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches(Regex("Sign in failed: \\d+")))
    }

    @Test
    fun healthConnectPermissionsAreAskedForOnlyWhereHealthConnectIsAvailable() {
        // Drains every started intent and gathers all strings from string-array extras. A
        // permission request shows up as the four permission names among them.
        fun startedExtras(activity: MainActivity) = generateSequence { shadowOf(activity).nextStartedActivity }
            .mapNotNull { it.extras?.keySet()?.flatMap { key -> it.extras!!.getStringArray(key)?.toList().orEmpty() } }
            .flatten().toSet()
        // The read permissions for the four record types in HealthConnectRepository.
        val readPermissions = setOf("android.permission.health.READ_STEPS", "android.permission.health.READ_TOTAL_CALORIES_BURNED",
            "android.permission.health.READ_SLEEP", "android.permission.health.READ_HEART_RATE")
        // Robolectric has no Health Connect service.
        assertEquals(emptySet<String>(), startedExtras(launch()).intersect(readPermissions))

        resetProcessState()
        // With any object registered as the "healthconnect" system service, the second launch asks
        // for all four.
        shadowOf(app).setSystemService("healthconnect", Any())
        assertEquals(readPermissions, startedExtras(launch()).intersect(readPermissions))
    }

    @Test
    fun alertsTabShowsTheLastRefreshsAlertsOrThatThereAreNone() {
        val activity = launch()
        activity.tab(R.id.nav_alerts)
        assertTrue(activity.shown(R.id.section_alerts))
        val alerts = activity.findViewById<LinearLayout>(R.id.alertsContainer)
        // With no alerts, the container's first child is a plain text line.
        assertEquals("No health alerts today. You're doing great!", (alerts.getChildAt(0) as TextView).text)

        // 13 h scale to 7.8 h, over the healthy 7 h.
        feedUsage("com.instagram.android" to 13 * HOUR)
        activity.findViewById<Button>(R.id.btnRefresh).performClick()
        activity.awaitRefresh()
        // After the refresh the first child is a card, and its first child holds the alert text.
        val card = alerts.getChildAt(0) as MaterialCardView
        assertTrue((card.getChildAt(0) as TextView).text.contains("Your screen time exceeded healthy limits today."))
    }

    @Test
    fun aiAnswersASleepQuestionFromTheStateAndIgnoresAnEmptyOne() {
        val activity = launch()
        activity.tab(R.id.nav_ai)
        val chat = activity.findViewById<LinearLayout>(R.id.chatContainer)
        val input = activity.findViewById<EditText>(R.id.etChatInput)
        val send = activity.findViewById<ImageButton>(R.id.btnChatSend)

        // Whitespace-only input adds nothing to the chat.
        input.setText("   ")
        send.performClick()
        assertEquals(0, chat.childCount)

        input.setText("How was my sleep?")
        send.performClick()
        // Sleep minutes are read from the state, and the advice switches at 420 minutes (7 h): 450
        // gives "That's a good amount of sleep".
        val minutes = activity.viewModel().uiState.value!!.sleepMinutes
        val advice = if (minutes < 420) "Try to get at least 7 hours for better health." else "That's a good amount of sleep."
        assertEquals("You: How was my sleep?", (chat.getChildAt(0) as TextView).text.toString())
        // Minutes over 60.0 print as a Double, so 360 minutes reads "6.0 hours".
        assertEquals("AI: You slept ${minutes / 60.0} hours. $advice", (chat.getChildAt(1) as TextView).text.toString())
    }

    @Test
    fun parentalSaveStoresTheEditedLimitsAndRefusesBadInput() {
        val activity = launch()
        activity.tab(R.id.nav_parental)
        fun field(id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)
        activity.findViewById<SwitchCompat>(R.id.switchParentalEnabled).isChecked = true
        // "3h" is accepted and stored as 3; the refresh below shows it back as "3".
        field(R.id.etParentMaxScreen, "3h")
        field(R.id.etParentMaxUnlocks, "40")
        field(R.id.etSleepStart, "23:30")
        field(R.id.etSleepEnd, "06:00")
        field(R.id.etSocialLimit, "45")
        field(R.id.etGamingLimit, "30")
        field(R.id.etProductiveLimit, "0")
        activity.findViewById<Button>(R.id.btnSaveParental).performClick()
        assertEquals("Guard limits enforced!", ShadowToast.getTextOfLatestToast())
        // The database hands numbers back as Long, hence 3L rather than 3.
        val stored = mapOf("enabled" to true, "max_screen_time" to 3L, "max_unlock_count" to 40L, "sleep_start" to "23:30",
            "sleep_end" to "06:00", "social_limit" to 45L, "gaming_limit" to 30L, "productive_limit" to 0L)
        assertEquals(stored, readDatabase("parental_control/$DEVICE_ID"))

        // One non-numeric field refuses the whole save and leaves the stored node unchanged.
        field(R.id.etGamingLimit, "lots")
        activity.findViewById<Button>(R.id.btnSaveParental).performClick()
        assertEquals("Please check all fields", ShadowToast.getTextOfLatestToast())
        assertEquals(stored, readDatabase("parental_control/$DEVICE_ID"))

        // The refresh reads the stored limits back into the fields; the status reads ACTIVE
        // because they are enabled.
        activity.findViewById<Button>(R.id.btnRefresh).performClick()
        activity.awaitRefresh()
        assertEquals("3", activity.text(R.id.etParentMaxScreen))
        assertEquals("30", activity.text(R.id.etGamingLimit))
        assertEquals("ACTIVE", activity.text(R.id.tvParentalStatus))
    }

    @Test
    fun anExceededLimitIsAlertedLoggedAndCounted() {
        // A 2 h screen limit, with the sleep window one to two hours ahead so the current time
        // lies outside it.
        FirebaseDatabase.getInstance().reference.child("parental_control/$DEVICE_ID")
            .setValue(ParentalLimits(enabled = true, max_screen_time = 2, sleep_start = hoursFromNow(1), sleep_end = hoursFromNow(2),
                social_limit = 0, gaming_limit = 0))
        // 5 h scale to 3 h, over the 2 h limit.
        feedUsage("com.instagram.android" to 5 * HOUR)
        val activity = launch().refreshOnceLimitsArrive()

        assertTrue(activity.viewModel().uiState.value!!.alerts.contains("Screen time limit exceeded. Today's usage: 3.0h."))
        // Logged alerts sit under the device and today's date as a map of entries, each with a
        // "type".
        val logged = (readDatabase("usage_alerts/$DEVICE_ID/${today()}") as Map<*, *>).values.map { (it as Map<*, *>)["type"] }
        assertTrue(logged.isNotEmpty() && logged.all { it == "screen_time" })
        // Polled, since the violation count reaches the view after the refresh; it must equal the
        // number of logged entries.
        runUntil { activity.text(R.id.tvViolationCount) == "Limit Violations Today: ${logged.size}" }
    }

    @Test
    fun toolbarTapTogglesTheDeviceIdAndCopyPutsItOnTheClipboard() {
        val activity = launch()
        // The toolbar tap swaps the dashboard for the device-id section; a second tap swaps back.
        activity.findViewById<View>(R.id.toolbar).performClick()
        assertTrue(activity.shown(R.id.section_user_info))
        assertTrue(!activity.shown(R.id.section_dashboard))
        assertEquals(DEVICE_ID, activity.text(R.id.tvUserId))

        activity.findViewById<Button>(R.id.btnCopyId).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(DEVICE_ID, clip.getItemAt(0).text.toString())

        activity.findViewById<View>(R.id.toolbar).performClick()
        assertTrue(activity.shown(R.id.section_dashboard))
        assertTrue(!activity.shown(R.id.section_user_info))
    }

    @Test
    fun eachRefreshUploadsTheDaysFigures() {
        // 150 minutes scale to 90 minutes.
        feedUsage("com.instagram.android" to 150 * 60_000L)
        val activity = launch()
        // The state after launch's first refresh supplies the expected sleep and heart figures.
        val state = activity.viewModel().uiState.value!!

        val uploaded = readDatabase("users/$DEVICE_ID/health_data/${today()}") as Map<*, *>
        // Uploads are in minutes: all 90 are social because the Instagram package counts as
        // social, and none is gaming.
        assertEquals(90L, uploaded["total_screen_time"])
        assertEquals(90L, uploaded["social_usage"])
        assertEquals(0L, uploaded["gaming_usage"])
        assertEquals(state.sleepMinutes / 60.0, uploaded["sleep_hours"])
        assertEquals(state.heartRate.toLong(), uploaded["heart_rate"])
    }

    @Test
    fun unlocksAreCountedShownAndHeldToTheirLimit() {
        // The 24 h screen limit stays far above the hour of usage fed below, so only the unlock
        // limit of 3 is at stake.
        FirebaseDatabase.getInstance().reference.child("parental_control/$DEVICE_ID").setValue(ParentalLimits(enabled = true,
            max_screen_time = 24, max_unlock_count = 3, sleep_start = hoursFromNow(1), sleep_end = hoursFromNow(2)))
        // The receiver that HabitCheckApplication registers counts each broadcast once the main
        // looper runs.
        repeat(3) { app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT)) }
        shadowOf(Looper.getMainLooper()).idle()
        feedUsage("com.android.chrome" to HOUR)

        val activity = launch().refreshOnceLimitsArrive()
        assertEquals("3", activity.text(R.id.tvUnlockCount))
        // Three unlocks against a limit of 3 already raise the alert.
        assertTrue(activity.viewModel().uiState.value!!.alerts.contains("Unlock limit exceeded. Device unlocked 3 times today."))
    }

    @Test
    fun postedNotificationsButNotOngoingOnesAreCountedOnTheDashboard() {
        // The service is created directly and its callback is called by hand, with no listener
        // binding.
        val service = Robolectric.buildService(NotificationCountService::class.java).create().get()
        fun post(flags: Int) = service.onNotificationPosted(StatusBarNotification("com.chat", "com.chat", 1, null,
            0, 0, Notification().apply { this.flags = flags }, UserHandle.getUserHandleForUid(0), null, 0L))
        post(0)
        // An ongoing notification must not add to the count, so only the first post counts.
        post(Notification.FLAG_ONGOING_EVENT)
        // With no usage at all today the summary is zeroed, counters included.
        feedUsage("com.android.chrome" to HOUR)

        assertEquals("1", launch().text(R.id.tvNotificationCount))
    }
}
