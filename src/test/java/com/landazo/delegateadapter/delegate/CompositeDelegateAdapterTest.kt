/*
 * Checks under Robolectric that CompositeDelegateAdapter, given ProgressItemDelegate and
 * TitleItemDelegate, lays out one row per item, and that swapData replaces the whole list rather
 * than appending to it.
 */
package com.landazo.delegateadapter.delegate

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ralroto.ralroto.R
import com.ralroto.ralroto.core.adapter.delegates.ProgressItemDelegate
import com.ralroto.ralroto.core.adapter.delegates.TitleItemDelegate
import com.ralroto.ralroto.core.adapter.items.ProgressItem
import com.ralroto.ralroto.core.adapter.items.TitleItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CompositeDelegateAdapterTest {

    @Test
    fun eachItemIsBoundByItsDelegateAndSwapsReplaceTheList() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The theme is set before any view is inflated, so the item layouts can resolve the app
        // theme's attributes.
        context.setTheme(R.style.AppTheme_NoActionBar)
        val adapter = CompositeDelegateAdapter(ProgressItemDelegate(), TitleItemDelegate())
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // A RecyclerView creates its child views only when it is measured and laid out, so every
        // swap is followed by a pass at a fixed 1080 by 1920 size.
        fun layOut() {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }

        adapter.swapData(listOf(TitleItem("Cards"), ProgressItem()))
        layOut()
        assertEquals(2, list.childCount)
        assertEquals("Cards", list.getChildAt(0).findViewById<TextView>(R.id.vTitle).text.toString())

        // The count stays at two, but row 1 changes from a progress item to a title, so the title
        // delegate must bind it.
        adapter.swapData(listOf(TitleItem("Cards"), TitleItem("Favourites", "None yet")))
        layOut()
        assertEquals(2, adapter.itemCount)
        assertEquals("Favourites", list.getChildAt(1).findViewById<TextView>(R.id.vTitle).text.toString())
    }
}
