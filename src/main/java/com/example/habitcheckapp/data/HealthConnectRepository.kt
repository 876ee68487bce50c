/*
 * Reads today's steps, calories, sleep and latest heart rate from Health Connect through one
 * generic helper. For each record type, the helper checks that type's read permission, reads every
 * page from local midnight to now on the IO dispatcher, and hands the list to a per-type fold. Any
 * exception, including failure to create the client, ends in that type's zero value. The four
 * getters share nothing but the lazily made client.
 */
package com.example.habitcheckapp.data

import android.content.Context
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.reflect.KClass

/**
 * Today's health figures from Health Connect. Like HealthRepository does for Google Fit, each read
 * gives 0 when Health Connect is unavailable, the read is not permitted, or it fails.
 * [client] is the Health Connect client to use; by default the device's, made on first use.
 */
class HealthConnectRepository(private val context: Context, client: HealthConnectClient? = null) {

    /**
     * Lazy, so the client is first made inside readToday's try block, where a failure to create it
     * becomes the zero result rather than a crash.
     */
    private val healthConnectClient by lazy { client ?: HealthConnectClient.getOrCreate(context) }

    /**
     * Returns HealthConnectClient's SDK status code, to be compared with constants such as
     * SDK_AVAILABLE, rather than a Boolean.
     */
    fun isHealthConnectAvailable(): Int = HealthConnectClient.getSdkStatus(context)

    /**
     * One read-permission string per type in RECORD_TYPES, so four in all: the set to request from
     * the user.
     */
    fun getPermissions(): Set<String> = RECORD_TYPES.map { HealthPermission.getReadPermission(it) }.toSet()

    /**
     * Adds the count of every step record overlapping today; no records sum to 0.
     */
    suspend fun getTodaySteps(): Long = readToday(StepsRecord::class, 0L) { records ->
        records.sumOf { it.count }
    }

    suspend fun getTodayCalories(): Double = readToday(TotalCaloriesBurnedRecord::class, 0.0) { records ->
        records.sumOf { it.energy.inKilocalories }
    }

    /**
     * Each session counts its whole span less its awake stages: an 8 h session with one 30-minute
     * awake stage gives 480 - 30 = 450 minutes.
     */
    suspend fun getTodaySleepMinutes(): Long = readToday(SleepSessionRecord::class, 0L) { records ->
        // The awake stages of a session are not sleep.
        records.sumOf { session ->
            session.stages.filter { it.stage == SleepSessionRecord.STAGE_TYPE_AWAKE }
                .fold(Duration.between(session.startTime, session.endTime)) { sleep, awake ->
                    sleep.minus(Duration.between(awake.startTime, awake.endTime))
                }.toMinutes()
        }
    }

    /**
     * Takes the latest sample by time across all of today's records, not the last record: samples
     * 72 bpm at 10:30 and 90 bpm at 10:00 give 72. With no samples the result is 0.
     */
    suspend fun getLatestHeartRate(): Long = readToday(HeartRateRecord::class, 0L) { records ->
        records.flatMap { it.samples }.maxByOrNull { it.time }?.beatsPerMinute ?: 0L
    }

    /**
     * Reads every page of today's records of one type, since local midnight, and folds them.
     */
    private suspend fun <T : Record, R> readToday(type: KClass<T>, none: R, fold: (List<T>) -> R): R =
        withContext(Dispatchers.IO) {
            try {
                val granted = healthConnectClient.permissionController.getGrantedPermissions()
                // Without this type's read permission the read is skipped and the zero value
                // returned, so one missing grant zeroes only its own figure.
                if (HealthPermission.getReadPermission(type) !in granted) return@withContext none
                // Local midnight in the device's time zone, so "today" follows the device clock.
                val startOfDay = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()
                val filter = TimeRangeFilter.between(startOfDay, Instant.now())
                val records = mutableListOf<T>()
                // A null token asks for the first page; each response's token fetches the next
                // until none is given.
                var pageToken: String? = null
                do {
                    val response = healthConnectClient.readRecords(ReadRecordsRequest(type, filter, pageToken = pageToken))
                    records += response.records
                    pageToken = response.pageToken
                } while (pageToken != null)
                // The fold sees every page together; an empty list gives the zero value.
                fold(records)
            } catch (e: Exception) {
                Log.e("HealthConnectRepo", "Error reading ${type.simpleName}: ${e.message}")
                none
            }
        }

    companion object {
        /**
         * The types covered by getPermissions; readToday itself accepts any record type.
         */
        private val RECORD_TYPES = listOf(
            StepsRecord::class,
            TotalCaloriesBurnedRecord::class,
            SleepSessionRecord::class,
            HeartRateRecord::class
        )
    }
}
