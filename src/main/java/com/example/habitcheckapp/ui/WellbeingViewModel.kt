/*
 * Holds the screen state for a digital wellbeing dashboard and fills it from on-device usage
 * stats, fitness sources and a Firebase Realtime Database. The constructor reads the device ID
 * first and then attaches live database listeners for goals, parental limits and today's alert
 * count, keyed by that ID; each listener copies new values into the state. refreshData gathers
 * usage and health numbers at the same time, scales and scores them, checks them against the
 * parental limits, writes a violation entry for each limit exceeded, publishes the new state and
 * uploads it. onCleared detaches every listener registered through listen.
 */
package com.example.habitcheckapp.ui

import android.app.Application
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.habitcheckapp.data.FirebaseRepository
import com.example.habitcheckapp.data.HealthConnectRepository
import com.example.habitcheckapp.data.HealthRepository
import com.example.habitcheckapp.data.UsageRepository
import com.example.habitcheckapp.utils.DigitalWellbeingCalculator
import com.example.habitcheckapp.utils.UsageHelper
import com.google.android.gms.fitness.FitnessOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class WellbeingViewModel(application: Application) : AndroidViewModel(application) {

    private val usageRepository = UsageRepository(application)
    private val healthRepository = HealthRepository(application)
    private val healthConnectRepository = HealthConnectRepository(application)
    private val firebaseRepository = FirebaseRepository()
    /**
     * Root reference; every read and write below goes under a child node named by the device ID.
     */
    private val database = FirebaseDatabase.getInstance().reference

    // Each database listener with its node, so that onCleared can remove it.
    private val listeners = mutableListOf<Pair<DatabaseReference, ValueEventListener>>()

    /**
     * Starts from a default WellbeingUIState, so value is non-null from construction on; every
     * update is a copy of the current value.
     */
    private val _uiState = MutableLiveData(WellbeingUIState())
    val uiState: LiveData<WellbeingUIState> = _uiState

    /**
     * fetchDeviceId must run first: observeFirebaseData reads the device ID back out of the state
     * and attaches nothing while it is still "unknown".
     */
    init {
        fetchDeviceId()
        observeFirebaseData()
    }

    private fun fetchDeviceId() {
        // ANDROID_ID may come back null; the "unknown" fallback is what makes observeFirebaseData
        // skip all listeners.
        val id = Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
        _uiState.value = _uiState.value?.copy(deviceId = id)
    }

    private fun observeFirebaseData() {
        val deviceId = _uiState.value?.deviceId ?: return
        if (deviceId == "unknown") return

        database.child("goals").child(deviceId).listen(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing goals node gives a null value, so the defaults from UserGoals() are
                // used instead.
                val goals = snapshot.getValue(UserGoals::class.java) ?: UserGoals()
                _uiState.value = _uiState.value?.copy(goals = goals)
            }
            override fun onCancelled(error: DatabaseError) {}
        })

        database.child("parental_control").child(deviceId).listen(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val limits = snapshot.getValue(ParentalLimits::class.java) ?: ParentalLimits()
                _uiState.value = _uiState.value?.copy(parentalLimits = limits)
            }
            override fun onCancelled(error: DatabaseError) {}
        })

        // The date is formatted once, when the listener is attached, so this listener keeps
        // watching that same day's node.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        database.child("usage_alerts").child(deviceId).child(today).listen(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Counts entries under today's node, which is where logViolation writes, so each
                // logged violation raises violationsToday.
                val count = snapshot.childrenCount.toInt()
                _uiState.value = _uiState.value?.copy(violationsToday = count)
            }
            override fun onCancelled(error: DatabaseError) {}
        })
    }


    /**
     * Registers the listener on this node and records the node with the listener that
     * addValueEventListener returns.
     */
    private fun DatabaseReference.listen(listener: ValueEventListener) {
        listeners += this to addValueEventListener(listener)
    }

    override fun onCleared() {
        listeners.forEach { (node, listener) -> node.removeEventListener(listener) }
    }

    fun getFitnessOptions(): FitnessOptions {
        return healthRepository.fitnessOptions
    }

    fun getHealthConnectStatus(): Int {
        return healthConnectRepository.isHealthConnectAvailable()
    }

    fun getHealthPermissions(): Set<String> {
        return healthConnectRepository.getPermissions()
    }

    fun refreshData() {
        val appContext = getApplication<Application>().applicationContext
        
        // Without usage-access permission nothing is fetched; the flag lets the UI ask for it, and
        // resetPermissionFlag clears it again.
        if (!UsageHelper.hasUsageStatsPermission(appContext)) {
            _uiState.value = _uiState.value?.copy(needsUsagePermission = true)
            return
        }

                // Clears a flag left by an earlier denied refresh and shows loading before the
                // background work starts.
                _uiState.value = _uiState.value?.copy(needsUsagePermission = false, isLoading = true)

        viewModelScope.launch {
            // Read before the async blocks, because each health fetch picks its source from this
            // value.
            val isFitConnected = healthRepository.isGoogleFitConnected()

            // The five fetches run at the same time, each limited to 5 seconds; a timeout gives
            // null, which the health blocks turn into 0 and the usage block leaves as null.
            val usageDeferred = async {
                withTimeoutOrNull(5000L) {
                    usageRepository.getTodayUsage()
                }
            }

            val stepsDeferred = async {
                withTimeoutOrNull(5000L) {
                    if (isFitConnected) healthRepository.getTodaySteps()
                    else healthConnectRepository.getTodaySteps()
                } ?: 0L
            }
            val caloriesDeferred = async {
                withTimeoutOrNull(5000L) {
                    if (isFitConnected) healthRepository.getTodayCalories()
                    else healthConnectRepository.getTodayCalories()
                } ?: 0.0
            }
            val sleepDeferred = async {
                withTimeoutOrNull(5000L) {
                    if (isFitConnected) healthRepository.getTodaySleepMinutes()
                    else healthConnectRepository.getTodaySleepMinutes()
                } ?: 0L
            }
            val heartDeferred = async {
                withTimeoutOrNull(5000L) {
                    // With Google Fit connected no heart rate is read, so the value is always 0
                    // here and is replaced by an estimate below.
                    if (isFitConnected) 0 
                    else healthConnectRepository.getLatestHeartRate().toInt()
                } ?: 0
            }

            val usageData = usageDeferred.await()
            val steps = stepsDeferred.await()
            val calories = caloriesDeferred.await()
            var sleepMinutes = sleepDeferred.await()
            var heartRate = heartDeferred.await()

            // No sleep or heart rate data available: use estimated values instead
            if (sleepMinutes == 0L) {
                                        // nextLong(3) gives 0 to 2, so the estimate is 6 to 8
                                        // hours, that is 360 to 480 minutes.
                                        val mockHours = 6 + Random.nextLong(3)
                sleepMinutes = mockHours * 60
            }
            if (heartRate == 0) {
                // Gives an estimate from 65 to 79.
                heartRate = 65 + Random.nextInt(15)
            }


            // Usage data is the only input that can stop a refresh; health values never do because
            // they already fall back to 0 or an estimate.
            if (usageData == null) {
                _uiState.value = _uiState.value?.copy(isLoading = false, error = "Timeout fetching usage data")
                return@launch
            }

            // Raw usage totals are scaled by this factor before scoring
            val normMultiplier = 0.6

            // For example 10 hours of raw screen time (36,000,000 ms) becomes 21,600,000 ms, which
            // is 6 hours for every check below.
            val totalMs = (usageData.totalScreenTimeMs * normMultiplier).toLong()
            // A category missing from the map counts as 0 ms.
            val socialMs = ((usageData.categories["Social"]?.totalTimeMs ?: 0L) * normMultiplier).toLong()
            val gamingMs = ((usageData.categories["Gaming"]?.totalTimeMs ?: 0L) * normMultiplier).toLong()
            val productivityMs = ((usageData.categories["Productivity"]?.totalTimeMs ?: 0L) * normMultiplier).toLong()
            
            val scoreResult = DigitalWellbeingCalculator.calculateScore(
                totalMs, socialMs, gamingMs, productivityMs,
                usageData.nightUsageMs, steps, sleepMinutes, calories
            )


            val currentList = mutableListOf<String>()
            // Read after all the awaits, so goals and limits delivered by the listeners while
            // fetching are included.
            val currentState = _uiState.value!!
            val limits = currentState.parentalLimits
            val deviceId = currentState.deviceId
            
            val totalHours = totalMs.toDouble() / 3600000.0
            val sleepHours = sleepMinutes.toDouble() / 60.0

            // These two alerts apply whether or not parental limits are enabled.
            if (totalHours > 7) currentList.add("Your screen time exceeded healthy limits today. Consider taking a break from your phone.")
            if (sleepHours < 5) currentList.add("Low sleep detected. Quality rest is important for your health.")

            if (limits.enabled) {
                // With max_screen_time 5, usage of 4.0 up to just under 5.0 hours gives the
                // warning and 5.0 or more gives the logged violation.
                if (totalHours >= limits.max_screen_time) {
                    val msg = "Screen time limit exceeded. Today's usage: ${String.format("%.1f", totalHours)}h."
                    currentList.add(msg)
                    logViolation(deviceId, "screen_time", msg)
                } else if (totalHours >= limits.max_screen_time * 0.8) {
                    currentList.add("You are close to your daily screen time limit.")
                }

                // With max_unlock_count 50, 40 to 49 unlocks warn and 50 or more is logged.
                if (usageData.unlockCount >= limits.max_unlock_count) {
                    val msg = "Unlock limit exceeded. Device unlocked ${usageData.unlockCount} times today."
                    currentList.add(msg)
                    logViolation(deviceId, "unlock_count", msg)
                } else if (usageData.unlockCount >= limits.max_unlock_count * 0.8) {
                    currentList.add("You are nearing your unlock limit.")
                }

                // Checks the clock at refresh time, not the usage data, so any refresh done inside
                // the window is logged.
                if (isCurrentlyInSleepWindow(limits.sleep_start, limits.sleep_end)) {
                    val msg = "Device usage detected during protected sleep hours."
                    currentList.add(msg)
                    logViolation(deviceId, "sleep_violation", msg)
                }

                // Integer division drops partial minutes, for example 119,999 ms counts as 1
                // minute; a limit of 0 or less turns the check off.
                val socialMinutes = socialMs / 60000
                if (limits.social_limit > 0 && socialMinutes >= limits.social_limit) {
                    val msg = "Social Media usage exceeded today's allowed limit."
                    currentList.add(msg)
                    logViolation(deviceId, "social_limit", msg)
                }
                val gamingMinutes = gamingMs / 60000
                if (limits.gaming_limit > 0 && gamingMinutes >= limits.gaming_limit) {
                    val msg = "Gaming usage exceeded today's allowed limit."
                    currentList.add(msg)
                    logViolation(deviceId, "gaming_limit", msg)
                }
                val prodMinutes = productivityMs / 60000
                if (limits.productive_limit > 0 && prodMinutes >= limits.productive_limit) {
                    val msg = "Productive usage exceeded today's allowed limit."
                    currentList.add(msg)
                    logViolation(deviceId, "productive_limit", msg)
                }
            }

            // Keeps the first occurrence of each message in the order the checks added them.
            val finalAlerts = currentList.distinct()

            // The first matching case wins: 8 hours of screen time with 7 hours of sleep skips the
            // first case and gives the focus tip, and the step check is reached only when screen
            // time is 6 hours or less.
            val insights = when {
                totalHours > 7 && sleepHours < 6 -> "Your stress may be high because screen time increased and sleep dropped."
                totalHours > 6 -> "Try reducing screen usage to improve focus and reduce eye strain."
                steps < 3000 -> "A short walk could help boost your energy levels today."
                else -> "Your digital habits look balanced today. Keep it up!"
            }

            // Fields not named here, such as deviceId, goals, parentalLimits and violationsToday,
            // keep their values from currentState.
            val newState = currentState.copy(
                score = scoreResult.score,
                riskLevel = scoreResult.riskLevel,
                riskColor = scoreResult.riskColor,
                totalScreenTimeMs = totalMs,
                socialTimeMs = socialMs,
                gamingTimeMs = gamingMs,
                productivityTimeMs = productivityMs,
                steps = steps,
                calories = calories,
                heartRate = heartRate,
                sleepMinutes = sleepMinutes,
                unlockCount = usageData.unlockCount,
                notificationCount = usageData.notificationCount,
                isGoogleFitConnected = isFitConnected,
                needsUsagePermission = false,
                isLoading = false,
                alerts = finalAlerts,
                aiInsights = insights,
                categories = usageData.categories
            )

            _uiState.value = newState

            // The upload uses the same newState that was just set, including the estimated
            // sleep and heart values.
            firebaseRepository.uploadTodayStats(appContext, newState)
        }
    }

    /**
     * Both times are parsed as HH:mm, so they compare only by time of day. When start is before
     * end, the window is the span between them; otherwise it wraps midnight, for example 22:00 to
     * 07:00 matches 23:30 and 06:15. The checks are strict, so the exact start and end minutes are
     * outside. A null or unparsable time throws, and the catch returns false.
     */
    private fun isCurrentlyInSleepWindow(start: String?, end: String?): Boolean {
        return try {
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            val nowStr = sdf.format(Date())
            val now = sdf.parse(nowStr)
            val startTime = sdf.parse(start)
            val endTime = sdf.parse(end)

            if (now == null || startTime == null || endTime == null) return false
            
            if (startTime.before(endTime)) {
                now.after(startTime) && now.before(endTime)
            } else {
                now.after(startTime) || now.before(endTime)
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun logViolation(deviceId: String, type: String, message: String) {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val timestamp = System.currentTimeMillis()
        // The key is built from the current millisecond and the type, so every refresh that exceeds
        // a limit writes a new entry, one for each limit that it exceeds.
        val violationId = "v_${timestamp}_$type"
        
        // Stored as a plain map, so this node holds type, message and timestamp fields.
        val violationData = mapOf(
            "type" to type,
            "message" to message,
            "timestamp" to timestamp
        )
        
        // Written under today's date at the time of the call, next to the node the alert listener
        // counts.
        database.child("usage_alerts").child(deviceId).child(today).child(violationId).setValue(violationData)
    }

    /**
     * Only writes to the database; the goals listener then pushes the stored value back into the
     * UI state.
     */
    fun updateGoals(steps: Int, sleep: Int, screen: Int) {
        val deviceId = _uiState.value?.deviceId ?: return
        val goals = UserGoals(steps, sleep, screen)
        database.child("goals").child(deviceId).setValue(goals)
    }

    /**
     * As with goals, the change reaches the state through the parental_control listener and takes
     * effect in the next refreshData.
     */
    fun updateParentalLimits(limits: ParentalLimits) {
        val deviceId = _uiState.value?.deviceId ?: return
        database.child("parental_control").child(deviceId).setValue(limits)
    }

    fun resetPermissionFlag() {
        _uiState.value = _uiState.value?.copy(needsUsagePermission = false)
    }
}
