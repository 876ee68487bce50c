/*
 * Listens for posted notifications and, for each non-null one that is not ongoing, increments a
 * counter through CounterManager.
 */
package com.example.habitcheckapp.utils

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

class NotificationCountService : NotificationListenerService() {
    
    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        
        // Ignore ongoing notifications
        if (sbn != null && !sbn.isOngoing) { 
            CounterManager.incrementNotificationCount(applicationContext)
        }
    }
}
