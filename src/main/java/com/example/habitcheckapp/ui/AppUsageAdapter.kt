/*
 * Binds a list of app usage entries into RecyclerView rows. Each row shows the app's icon and
 * name, its time as hours and minutes with its share of the category total, and a progress bar
 * sized against maxTime and tinted by category. Both totals come from the caller, so the adapter
 * itself never scans the whole list.
 */
package com.example.habitcheckapp.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.habitcheckapp.R
import com.example.habitcheckapp.data.AppUsageInfo
import java.util.Locale
import java.util.concurrent.TimeUnit

class AppUsageAdapter(
    private val apps: List<AppUsageInfo>,
    private val maxTime: Long,
    private val totalCategoryTime: Long
) : RecyclerView.Adapter<AppUsageAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.ivAppIcon)
        val tvName: TextView = view.findViewById(R.id.tvAppName)
        val tvTime: TextView = view.findViewById(R.id.tvAppTime)
        val pbUsage: ProgressBar = view.findViewById(R.id.pbUsage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app_usage, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = apps[position]
        holder.tvName.text = app.appName
        holder.ivIcon.setImageDrawable(app.icon)

        // Minutes are taken modulo 60 after the full hours, so 5,400,000 ms shows as 1h 30m.
        val hours = TimeUnit.MILLISECONDS.toHours(app.usageTimeMs)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(app.usageTimeMs) % 60
        // The share is truncated, not rounded: 20 minutes out of a 60-minute total gives 33%. A
        // zero total shows 0% instead of dividing by zero.
        val percentage = if (totalCategoryTime > 0) ((app.usageTimeMs.toDouble() / totalCategoryTime) * 100).toInt() else 0
        holder.tvTime.text = String.format(Locale.getDefault(), "%dh %dm (%d%%)", hours, minutes, percentage)

        // Scale the progress bar relative to maxTime
        val progress = ((app.usageTimeMs.toDouble() / maxTime) * 100).toInt()
        // An app using half of maxTime gets progress 50, and the app whose time equals maxTime
        // fills the bar.
        holder.pbUsage.progress = progress

        // Any category other than these three gets a gray bar.
        val colorHex = when (app.category) {
            "Social" -> "#1A73E8"
            "Gaming" -> "#F44336"
            "Productivity" -> "#4CAF50"
            else -> "#666666"
        }
        holder.pbUsage.progressTintList = ColorStateList.valueOf(Color.parseColor(colorHex))
    }

    override fun getItemCount() = apps.size
}
