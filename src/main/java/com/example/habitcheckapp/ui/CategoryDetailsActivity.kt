/*
 * Shows the apps of one category in a list titled from the CATEGORY_NAME extra, with up navigation
 * that closes the screen. The app list is read from CategoryDataHolder rather than the intent, so
 * it must be set before this activity starts.
 */
package com.example.habitcheckapp.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.habitcheckapp.R

class CategoryDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_details)

        val categoryName = intent.getStringExtra("CATEGORY_NAME") ?: "Details"

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = categoryName
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        val rvApps = findViewById<RecyclerView>(R.id.rvApps)
        rvApps.layoutManager = LinearLayoutManager(this)

        val apps = CategoryDataHolder.currentApps

        // Calculate total time for this category to find percentages
        val totalTime = apps.sumOf { it.usageTimeMs }
        // The first app's time becomes the bar's full mark. An empty list falls back to 1 so the
        // adapter never divides by zero.
        val maxTime = apps.firstOrNull()?.usageTimeMs ?: 1L

        rvApps.adapter = AppUsageAdapter(apps, maxTime, totalTime)
    }
}
