/*
 * Follows the path from the main screen's Social card to CategoryDetailsActivity. The intent
 * started by the click is captured and replayed into a new activity. That activity's toolbar
 * title, its app rows sorted by time with percentages and relative bars, and its back button are
 * then checked.
 */
package com.example.habitcheckapp.ui

import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.example.habitcheckapp.HOUR
import com.example.habitcheckapp.R
import com.example.habitcheckapp.feedUsage
import com.example.habitcheckapp.launch
import com.example.habitcheckapp.setDeviceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategoryDetailsTest {

    @Test
    fun aCategoryCardOpensThatCategorysAppsLongestFirst() {
        setDeviceId()
        feedUsage("com.whatsapp" to HOUR, "com.instagram.android" to 2 * HOUR, "com.android.chrome" to HOUR)
        val main = launch()
        // Clears the intents started during launch, so nextStartedActivity gives the one fired by
        // the card click.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.cardSocial).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CategoryDetailsActivity::class.java.name, intent.component!!.className)

        // The activity is built from the captured intent, so whatever the card put into it decides
        // which category is shown.
        val details = Robolectric.buildActivity(CategoryDetailsActivity::class.java, intent).setup().get()
        val toolbar = details.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Social", toolbar.title)
        val list = details.findViewById<RecyclerView>(R.id.rvApps)
        // Chrome counts as Other, so only the two social apps are listed.
        assertEquals(2, list.adapter!!.itemCount)
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals("com.instagram.android", text(row(0), R.id.tvAppName))
        // The percentage is of the category's 3 h total, truncated: 2 of 3 hours gives 66 and 1 of
        // 3 gives 33.
        assertEquals("2h 0m (66%)", text(row(0), R.id.tvAppTime))
        // Bars are scaled to the longest app in the list: its 2 h fills 100, and 1 h gives 50.
        assertEquals(100, row(0).findViewById<ProgressBar>(R.id.pbUsage).progress)
        assertEquals("com.whatsapp", text(row(1), R.id.tvAppName))
        assertEquals("1h 0m (33%)", text(row(1), R.id.tvAppTime))
        assertEquals(50, row(1).findViewById<ProgressBar>(R.id.pbUsage).progress)

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        // After the click on the toolbar's only ImageButton, the activity must be finishing.
        assertTrue(details.isFinishing)
    }
}
