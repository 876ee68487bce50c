/*
 * Counts posted notifications through CounterManager.incrementNotificationCount, skipping null
 * events and ongoing notifications.
 */
package com.example.habitcheckapp.utils

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

class NotificationService : NotificationListenerService() {
    
    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        if (sbn != null && !sbn.isOngoing) { 
           CounterManager.incrementNotificationCount(applicationContext)
        }
    }
}
