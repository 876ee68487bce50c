package com.example.habitcheckapp.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

object UsageHelper {

    /**
     * Only MODE_ALLOWED counts as granted. MODE_DEFAULT and MODE_IGNORED both count as denied.
     */
    fun hasUsageStatsPermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        return mode == AppOpsManager.MODE_ALLOWED
    }
}
