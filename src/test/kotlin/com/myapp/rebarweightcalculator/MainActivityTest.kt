/*
 * Drives MainActivity under Robolectric through its views alone: rows inside llMain, the total in
 * tvResult, the unit-weight screen opened by idDefault and closed by idBack, and toasts read
 * through ShadowToast. JUnit builds a new instance for each test, so the activity built in the
 * fields is fresh each time and no rows, totals or edited unit weights carry over. The helpers
 * look up views inside one row of llMain, so the same id can repeat across rows. Each test sets
 * field text and then reads the recomputed weights. The tests do not click a calculate button.
 */
package com.myapp.rebarweightcalculator

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Resolved from the manifest's launcher entry, so the first test also proves that the launcher
     * icon opens MainActivity.
     */
    private val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
    private val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

    private fun rows() = activity.findViewById<LinearLayout>(R.id.llMain)
    /**
     * The row index is the child index in llMain, so row 1 exists only after btnAddNew.
     */
    private fun field(row: Int, id: Int) = rows().getChildAt(row).findViewById<TextView>(id)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun weight(row: Int) = field(row, R.id.tvWeight).text.toString()
    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Nos is set last, so a row is complete only after this step.
     */
    private fun type(row: Int, dia: String, length: String, nos: String) {
        field(row, R.id.tvDia).text = dia
        field(row, R.id.tvLength).text = length
        field(row, R.id.tvNos).text = nos
    }

    @Test
    fun launcherStartsMainScreenWithOneRow() {
        assertEquals(MainActivity::class.java.name, launch?.component?.className)
        assertEquals(View.VISIBLE, visibility(R.id.llOne))
        assertEquals(View.GONE, visibility(R.id.llTwo))
        assertEquals(1, rows().childCount)
        assertEquals("0.0", text(R.id.tvResult))
    }

    @Test
    fun rowWeightIsUnitWeightTimesLengthTimesCountRoundedUp() {
        // 0.617 unit weight × 1.5 m × 4 = 3.702, which is rounded up to 3.71 rather than rounded
        // to 3.70.
        type(0, "10", "1500", "4")
        assertEquals("3.71", weight(0))
        assertEquals("3.71", text(R.id.tvResult))
        // with a decimal comma the rows show "4,63" and the total, also on Back, still reads them back
        val locale = Locale.getDefault()
        // Changing the default locale affects the whole JVM, so the finally block restores it for
        // later tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            // 0.617 × 1.5 × 5 = 4.6275, which rounds up to 4.63 and is shown with a comma.
            field(0, R.id.tvNos).text = "5"
            assertEquals("4,63", weight(0))
            assertEquals("4,63", text(R.id.tvResult))
            click(R.id.idDefault)
            click(R.id.idBack)
            assertEquals("4,63", text(R.id.tvResult))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun invalidDiaIsMarkedRedAndWeighsZero() {
        // 7 is not one of the nine diameters listed in the Back test below.
        type(0, "7", "1000", "1")
        val box = rows().getChildAt(0).findViewById<TextInputLayout>(R.id.tvDiaBox)
        assertEquals(Color.RED, field(0, R.id.tvDia).currentTextColor)
        assertEquals(activity.getColor(R.color.red), box.boxStrokeColor)
        assertEquals("0", weight(0))
        assertEquals("Error: Invalid DIA value!", ShadowToast.getTextOfLatestToast())
        field(0, R.id.tvDia).text = "10"
        assertEquals(Color.BLACK, field(0, R.id.tvDia).currentTextColor)
        assertEquals(activity.getColor(R.color.purple_200), box.boxStrokeColor)
    }

    @Test
    fun addAppendsRowAndTotalSumsRoundedRowWeights() {
        type(0, "6", "1001", "1")
        click(R.id.btnAddNew)
        type(1, "6", "1001", "1")
        // each row is 0.222222 rounded up to 0.23; rounding the exact sum would give 0.45
        assertEquals("0.23", weight(1))
        assertEquals("0.46", text(R.id.tvResult))
        // 3.71 + 0.23 = 3.94.
        type(0, "10", "1500", "4")
        assertEquals("3.94", text(R.id.tvResult))
    }

    @Test
    fun clearLeavesOneFreshRow() {
        type(0, "10", "1500", "4")
        click(R.id.btnAddNew)
        click(R.id.btnClear)
        assertEquals(1, rows().childCount)
        assertEquals("0.0", text(R.id.tvResult))
        // 0.395 × 1 m × 2 = 0.79, expected even after the earlier rows were cleared.
        type(0, "8", "1000", "2")
        click(R.id.idDefault)
        click(R.id.idBack)
        assertEquals("0.79", text(R.id.tvResult))
    }

    @Test
    fun backAppliesEditedUnitWeightsToEveryRow() {
        type(0, "10", "1500", "4")
        click(R.id.btnAddNew)
        type(1, "10", "1000", "1")
        click(R.id.idDefault)
        assertEquals(View.VISIBLE, visibility(R.id.llTwo))
        assertEquals(View.GONE, visibility(R.id.llOne))
        // These are the default unit weights in kg/m, checked in diameter order.
        assertEquals(
            listOf("0.222", "0.395", "0.617", "0.889", "1.580", "2.469", "3.858", "4.840", "6.321"),
            listOf(R.id.dia6, R.id.dia8, R.id.dia10, R.id.dia12, R.id.dia16, R.id.dia20, R.id.dia25, R.id.dia28, R.id.dia32).map(::text)
        )
        // With 1 kg/m, row 0 is 1 × 1.5 × 4 = 6 and row 1 is 1 × 1 × 1 = 1, so the total is 7.
        activity.findViewById<TextView>(R.id.dia10).text = "1"
        click(R.id.idBack)
        assertEquals(View.GONE, visibility(R.id.llTwo))
        assertEquals(View.VISIBLE, visibility(R.id.llOne))
        assertEquals("6", weight(0))
        assertEquals("7", text(R.id.tvResult))
    }

    @Test
    fun emptyOrNonNumericFieldsCountAsZero() {
        // Empty nos must give "0", not an error.
        type(0, "10", "1500", "")
        assertEquals("0", weight(0))
        field(0, R.id.tvNos).text = "4"
        click(R.id.idDefault)
        // An emptied unit weight zeroes every row that uses it on Back.
        activity.findViewById<TextView>(R.id.dia10).text = ""
        click(R.id.idBack)
        assertEquals("0", text(R.id.tvResult))
        // A lone "." must be treated as zero, not fail to parse.
        type(0, "10", ".", ".")
        assertEquals("0", weight(0))
        click(R.id.idDefault)
        activity.findViewById<TextView>(R.id.dia10).text = "."
        click(R.id.idBack)
        assertEquals("0", text(R.id.tvResult))
    }

    @Test
    fun errorToastShowsOnceUntilAddOrClear() {
        // No toast is expected while only dia holds the bad value; the single toast shows by the
        // time nos is set.
        field(0, R.id.tvDia).apply { requestFocus(); text = "7" }
        assertEquals(0, ShadowToast.shownToastCount())
        field(0, R.id.tvLength).apply { requestFocus(); text = "1000" }
        field(0, R.id.tvNos).text = "1"
        assertEquals(1, ShadowToast.shownToastCount())
        click(R.id.btnAddNew)
        // A new invalid row after Add gives a second toast.
        type(1, "9", "1000", "1")
        assertEquals(2, ShadowToast.shownToastCount())
        click(R.id.btnClear)
        type(0, "9", "1000", "1")
        assertEquals(3, ShadowToast.shownToastCount())
        // Back recomputes every row with one toast per invalid row, whatever was shown before.
        click(R.id.btnAddNew)
        type(1, "9", "1000", "1")
        click(R.id.idDefault)
        click(R.id.idBack)
        // 3 toasts, plus 1 from typing row 1, plus 2 from Back recomputing both rows with dia 9,
        // makes 6.
        assertEquals(6, ShadowToast.shownToastCount())
    }
}
