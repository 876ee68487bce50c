package com.example.habitcheckapp.data

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.util.Log
import com.example.habitcheckapp.utils.CategoryEngine
import com.example.habitcheckapp.utils.CounterManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar

class UsageRepository(private val context: Context) {

    private val pm = context.packageManager

    // Cache the detailed summary
    private var cachedSummary: DetailedUsageSummary? = null
    private var lastCacheTime: Long = 0
    private val cacheValidityPeriod = 5 * 60 * 1000L // 5 minutes in milliseconds

    /**
     * The usage of the day that [currentTime] falls in, from its midnight up to [currentTime]: by
     * default today's so far.
     */
    suspend fun getTodayUsage(currentTime: Long = System.currentTimeMillis()): DetailedUsageSummary? = withContext(Dispatchers.IO) {
        // Check if we have valid cached data
        // Results are reused for five minutes (300000 ms), so a call four minutes after a fill
        // returns the earlier counts, including the unlock and notification counts.
        if (cachedSummary != null && (currentTime - lastCacheTime) < cacheValidityPeriod) {
            return@withContext cachedSummary!!
        }

        // Compute start of the day (midnight) to ensure we capture all app usage since the start of the day
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentTime
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val startTime = cal.timeInMillis

        try {
            val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val statsMap = usm.queryAndAggregateUsageStats(startTime, currentTime)

            // An empty map gives a zeroed summary rather than null, and it is not cached, so the
            // next call queries again.
            if (statsMap.isNullOrEmpty()) {
                return@withContext buildEmptySummary()
            }

            // Extract app usage data from stats map
            val appUsageMap = mutableMapOf<String, Long>()

            // Identify home launcher packages to exclude them
            val launcherPackages = getLauncherPackages()

            statsMap.forEach { (pkg, stats) ->
                val time = stats.totalTimeInForeground
                // Entries with under one second in the foreground are skipped.
                if (time < 1000) return@forEach

                // Exclude launchers, SystemUI, and apps with no usage today
                if (!isExcludedApp(pkg, launcherPackages) && stats.lastTimeUsed >= startTime) {
                    appUsageMap[pkg] = time
                }
            }

            val summary = buildSummary(appUsageMap)
            // The computed usage is kept and the counters are read at query time, so they are
            // cached along with it.
            val result = summary.copy(
                unlockCount = CounterManager.getUnlockCount(context),
                notificationCount = CounterManager.getNotificationCount(context)
            )
             
            // Cache the result
            cachedSummary = result
            lastCacheTime = currentTime
             
            result
        } catch (e: Exception) {
            Log.e("UsageStats", "Error querying usage stats: ${e.message}", e)
            null
        }
    }
     
    /**
     * Combines every HOME handler with the resolved default; a failed query still lets the default
     * be added.
     */
    private fun getLauncherPackages(): Set<String> {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val resolveInfos = try { pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY) } 
                          catch (e: Exception) { 
                              Log.e("UsageStats", "Error querying launcher packages: ${e.message}")
                              emptyList<ResolveInfo>() 
                          }
        
        val launcherPackages = mutableSetOf<String>()
        resolveInfos.forEach { 
            launcherPackages.add(it.activityInfo.packageName) 
        }
        
        // Also check for the default launcher
        val defaultLauncher = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
        defaultLauncher?.let { launcherPackages.add(it) }
        
        return launcherPackages
    }
    
    private fun isExcludedApp(pkg: String, launcherPackages: Set<String>): Boolean {
        return pkg == "android" || 
               pkg == "com.android.systemui" || 
               pkg == "com.google.android.gms" ||
               pkg == context.packageName || // Exclude our own app
               launcherPackages.contains(pkg) ||
               pkg.contains("launcher") || 
               pkg.contains("trebuchet") || // Common launchers
               pkg.contains("fallback")
    }

    private fun buildSummary(appUsageMap: Map<String, Long>): DetailedUsageSummary {
        var totalScreenTimeMs = 0L

        // Categorize apps using CategoryEngine
        val socialApps = mutableListOf<AppUsageInfo>()
        val gamingApps = mutableListOf<AppUsageInfo>()
        val productivityApps = mutableListOf<AppUsageInfo>()

        appUsageMap.forEach { (pkg, usageMs) ->
            val category = CategoryEngine.getCategory(pkg)
            // Every included app adds to the total, even those outside the three kept categories,
            // so the total can exceed the sum of the category totals.
            totalScreenTimeMs += usageMs

            // Use package name as app name
            val appInfo = AppUsageInfo(pkg, pkg, usageMs, null, category)

            // Only these three categories reach the summary; other apps count only toward the
            // total.
            when (category) {
                "Social" -> socialApps.add(appInfo)
                "Gaming" -> gamingApps.add(appInfo)
                "Productivity" -> productivityApps.add(appInfo)
                // Other categories are ignored
            }
        }

        val categories = mapOf(
            "Social" to createCategorySummary("Social", socialApps, "#1A73E8"),
            "Gaming" to createCategorySummary("Gaming", gamingApps, "#9C27B0"),
            "Productivity" to createCategorySummary("Productivity", productivityApps, "#4CAF50")
        )

        return DetailedUsageSummary(
            totalScreenTimeMs,
            categories,
            0L,
            emptyList()
        )
    }

    private fun buildEmptySummary(): DetailedUsageSummary {
        return DetailedUsageSummary(
            0L,
            emptyMap(),
            0L,
            emptyList(),
            0,
            0
        )
    }

    private fun createCategorySummary(name: String, apps: List<AppUsageInfo>, color: String): CategorySummary {
        return CategorySummary(
            categoryName = name,
            totalTimeMs = apps.sumOf { it.usageTimeMs },
            apps = apps.sortedByDescending { it.usageTimeMs },
            color = color
        )
    }
}
