/*
 * Tests HealthConnectRepository against FakeHealthConnectClient, seeded with records inside
 * today's window. One step record ends before midnight and must not count. The first test grants
 * every permission and checks each figure. The second grants only steps, then builds the
 * repository with no client, where Robolectric offers no Health Connect.
 */
package com.example.habitcheckapp.data

import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.FakePermissionController
import androidx.health.connect.client.units.Energy
import com.example.habitcheckapp.app
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class HealthConnectRepositoryTest {

    private val now = Instant.now()
    private val startOfDay = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()
    // Today's records lie in the last hour, or since midnight when that is shorter.
    private val from = maxOf(startOfDay, now.minus(Duration.ofHours(1)))
    /**
     * Halfway between from and now, splitting the window for the two step records and ending the
     * sleep session.
     */
    private val mid = from.plus(Duration.between(from, now).dividedBy(2))
    private val utc = ZoneOffset.UTC

    private fun fakeClient(permissions: FakePermissionController) = FakeHealthConnectClient(
        permissionController = permissions
    ).also { client ->
        runBlocking {
            // Every record uses UTC offsets; the read filter works on instants, so offsets don't
            // move records in or out of today.
            client.insertRecords(listOf(
                StepsRecord(from, utc, mid, utc, 1200, Metadata.manualEntry()),
                StepsRecord(mid, utc, now, utc, 800, Metadata.manualEntry()),
                StepsRecord(startOfDay.minus(Duration.ofHours(3)), utc, startOfDay.minus(Duration.ofHours(2)), utc, 5000, Metadata.manualEntry()),
                TotalCaloriesBurnedRecord(from, utc, now, utc, Energy.kilocalories(350.5), Metadata.manualEntry()),
                SleepSessionRecord(from, utc, mid, utc, Metadata.manualEntry()),
                HeartRateRecord(from, utc, now, utc,
                    listOf(HeartRateRecord.Sample(mid, 72), HeartRateRecord.Sample(from, 90)), Metadata.manualEntry())
            ))
        }
    }

    @Test
    fun readsSumTodaysRecordsAndGiveTheLatestHeartRate() = runBlocking {
        val repository = HealthConnectRepository(app, fakeClient(FakePermissionController(grantAll = true)))

        assertEquals(2000L, repository.getTodaySteps())
        assertEquals(350.5, repository.getTodayCalories(), 0.001)
        // The session has no stages, so no awake time is taken off and its whole span counts.
        assertEquals(Duration.between(from, mid).toMinutes(), repository.getTodaySleepMinutes())
        assertEquals(72L, repository.getLatestHeartRate())
        assertEquals(4, repository.getPermissions().size)
    }

    @Test
    fun eachReadGivesZeroWithoutItsPermissionOrWithoutHealthConnect() = runBlocking {
        val permissions = FakePermissionController(grantAll = false)
        // Only steps are granted, so steps still read 2000 while calories and heart rate fall to
        // zero.
        permissions.grantPermission(HealthPermission.getReadPermission(StepsRecord::class))
        val partly = HealthConnectRepository(app, fakeClient(permissions))
        assertEquals(2000L, partly.getTodaySteps())
        assertEquals(0.0, partly.getTodayCalories(), 0.0)
        assertEquals(0L, partly.getLatestHeartRate())

        // Robolectric has no Health Connect: the device's client can't be made.
        val unavailable = HealthConnectRepository(app)
        assertEquals(0L, unavailable.getTodaySteps())
        assertEquals(0L, unavailable.getTodaySleepMinutes())
    }
}
