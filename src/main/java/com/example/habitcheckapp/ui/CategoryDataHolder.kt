package com.example.habitcheckapp.ui

import com.example.habitcheckapp.data.AppUsageInfo

// Singleton object holding the list of apps shown on the category details screen
object CategoryDataHolder {
    /**
     * Must be set before CategoryDetailsActivity starts, since its onCreate reads this list.
     */
    var currentApps: List<AppUsageInfo> = emptyList()
}
