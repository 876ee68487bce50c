package com.example.habitcheckapp

import android.view.View
import android.widget.TextView
import com.example.habitcheckapp.data.HealthRepository
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** A class of its own: Play services keeps the signed-in account in singletons for the process. */
@RunWith(RobolectricTestRunner::class)
class GoalsWithGoogleFitTest {

    @Test
    fun goalsTabShowsProgressAgainstStoredGoalsAndTheBadgeOnlyWhenAllAreMet() {
        setDeviceId()
        // A signed-in account with the fitness scopes, and 8000 steps recorded today in Google Fit.
        // Play services offers no public way to make an account with granted scopes: its factory,
        // named zaa in this version, takes (id, idToken, email, names x3, photo, expiry s, key, granted).
        val scopes = HealthRepository(app).fitnessOptions.impliedScopes!!.toSet()
        val expiry = System.currentTimeMillis() / 1000 + 86_400
        val account = GoogleSignInAccount.zaa("fit-user", null, "fit@example.com", null, null, null, null, expiry, "fit-user", scopes)
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN)
        val now = System.currentTimeMillis()
        Fitness.getHistoryClient(app, account).insertData(DataSet(listOf(
            DataPoint(DataType.TYPE_STEP_COUNT_DELTA, now - 1000, now, TimeUnit.MILLISECONDS, Field.FIELD_STEPS, 8000))))

        val activity = launch()
        assertEquals("8000", activity.findViewById<TextView>(R.id.tvHealthSteps).text.toString())
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_goals
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        val badge = activity.findViewById<View>(R.id.tvGoalAchieved)

        // The estimate for missing sleep is 6 to 8 hours, so a 6-hour goal is always met.
        activity.viewModel().updateGoals(5000, 6, 1)
        runUntil { text(R.id.tvGoalStepsProgress) == "Steps: 8000 / 5000" }
        assertEquals("Screen Time: 0.0 / 1 hours", text(R.id.tvGoalScreenProgress))
        assertEquals(View.VISIBLE, badge.visibility)

        activity.viewModel().updateGoals(9000, 6, 1)
        runUntil { text(R.id.tvGoalStepsProgress) == "Steps: 8000 / 9000" }
        assertEquals(View.GONE, badge.visibility)
    }
}
