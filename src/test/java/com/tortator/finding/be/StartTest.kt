/*
 * Checks the first screen after start. It expects the beginner level, six categories each at 0 of
 * 10, the app id stored in MyApplication's preferences, and assets.zip present in the files
 * directory.
 */
package com.tortator.finding.be

import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startListsBeginnerCategoriesWithTheirBestScores() {
        val main = startApp()

        assertEquals("BEGINNER", main.text(R.id.txtLevel))
        val rows = main.categoryRows()
        assertEquals(6, rows.size)
        for (row in rows) {
            assertEquals("beginner", row.text(R.id.txtName))
            assertEquals("0/10", row.text(R.id.txtProgress))
            // The bar's maximum equals the ten questions of a category.
            assertEquals(10, row.findViewById<ProgressBar>(R.id.questionProgress).max)
        }
        assertEquals(app.getString(R.string.app_id), MyApplication.sharedPreferences.getString("app_id", null))
        assertTrue(File(app.filesDir, "assets.zip").exists())
    }
}
