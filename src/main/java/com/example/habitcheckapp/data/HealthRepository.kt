/*
 * Reads today's step count, calories burned and sleep time from Google Fit history for the last
 * signed-in Google account. `fitnessOptions` lists read access for the three data types, and
 * `isGoogleFitConnected` checks that the account holds those grants. Each suspend reader runs on
 * the IO dispatcher. It returns zero when no account is signed in, when there is no data, or when
 * the call throws, logging only the throw, so callers cannot tell a failure from a true zero.
 */
package com.example.habitcheckapp.data

import android.content.Context
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.SleepStages
import com.google.android.gms.fitness.request.DataReadRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.concurrent.TimeUnit

class HealthRepository(private val context: Context) {

    /**
     * The same options serve as the permission set checked by `isGoogleFitConnected`, so any data
     * type read below needs a matching entry here.
     */
    val fitnessOptions: FitnessOptions =
        FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_SLEEP_SEGMENT, FitnessOptions.ACCESS_READ)
            .build()

    fun isGoogleFitConnected(): Boolean {
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return false
        return GoogleSignIn.hasPermissions(account, fitnessOptions)
    }

    suspend fun getTodaySteps(): Long = withContext(Dispatchers.IO) {
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return@withContext 0
        try {
            val response = Fitness.getHistoryClient(context, account)
                .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                .await()
            // `readDailyTotal` yields an aggregated set where only the first point is read; an
            // empty set counts as zero, and the Int step count is widened to Long.
            if (response.isEmpty) 0 else response.dataPoints[0].getValue(Field.FIELD_STEPS).asInt().toLong()
        } catch (e: Exception) {
            Log.e("HealthRepo", "Error fetching steps: ${e.message}")
            0
        }
    }

    suspend fun getTodayCalories(): Double = withContext(Dispatchers.IO) {
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return@withContext 0.0
        try {
            val response = Fitness.getHistoryClient(context, account)
                .readDailyTotal(DataType.TYPE_CALORIES_EXPENDED)
                .await()
            // Calories come back as a Float and are widened to Double, so the result may carry
            // float rounding.
            if (response.isEmpty) 0.0 else response.dataPoints[0].getValue(Field.FIELD_CALORIES).asFloat().toDouble()
        } catch (e: Exception) {
            Log.e("HealthRepo", "Error fetching calories: ${e.message}")
            0.0
        }
    }

    suspend fun getTodaySleepMinutes(): Long = withContext(Dispatchers.IO) {
        val account = GoogleSignIn.getLastSignedInAccount(context) ?: return@withContext 0
        // The window runs from local midnight of today up to now, so a call at 07:30 reads sleep
        // segments between 00:00 and 07:30.
        val cal = Calendar.getInstance()
        val endTime = cal.timeInMillis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val startTime = cal.timeInMillis
        
        val readRequest = DataReadRequest.Builder()
            .read(DataType.TYPE_SLEEP_SEGMENT)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .build()
        
        try {
            val response = Fitness.getHistoryClient(context, account)
                .readData(readRequest)
                .await()
            
            var totalMs = 0L
            response.dataSets.forEach { ds ->
                ds.dataPoints.forEach { dp ->
                    // Awake segments between the stages of a night are not sleep.
                    if (dp.getValue(Field.FIELD_SLEEP_SEGMENT_TYPE).asInt() == SleepStages.AWAKE) return@forEach
                    // The labelled return leaves only the inner lambda, so an awake segment is
                    // skipped and the rest of the data set is still summed.
                    totalMs += dp.getEndTime(TimeUnit.MILLISECONDS) - dp.getStartTime(TimeUnit.MILLISECONDS)
                }
            }
            // Conversion truncates, so 5,399,999 ms of sleep gives 89 minutes, not 90.
            TimeUnit.MILLISECONDS.toMinutes(totalMs)
        } catch (e: Exception) {
            Log.e("HealthRepo", "Error fetching sleep: ${e.message}")
            0
        }
    }

}
