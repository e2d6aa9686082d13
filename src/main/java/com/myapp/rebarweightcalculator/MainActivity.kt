/*
 * Computes the weight of each row of rebar entries and a running total, where each row holds a
 * diameter, a length and a count. Rows are inflated on demand into llMain, and their fields are
 * kept in parallel lists that the weight methods index by row. A second panel (llTwo) holds one
 * editable value per diameter. setHashMap copies those values into hashMap, which the weight
 * methods look up by the diameter text. Typing in a row field recalculates that row and the total,
 * and returning from the second panel re-reads the values and recalculates every row.
 */
package com.myapp.rebarweightcalculator

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.textfield.TextInputLayout
import java.math.RoundingMode
import java.text.DecimalFormat

class MainActivity : AppCompatActivity() {

    /**
     * Number of rows inflated so far. createView increments it and btnClear resets it, so it
     * equals idListResult.size and a third of idList.size.
     */
    var layerCount = 0
    /**
     * Holds three entries per row in the order diameter, length, count, and the weight methods
     * rely on that order when indexing.
     */
    private var idList = ArrayList<TextView>()
    /**
     * Holds one weight TextView per row, and the total is summed from the text these views
     * display.
     */
    private var idListResult = ArrayList<TextView>()
    /**
     * Holds one diameter box per row, recoloured to flag a diameter that has no key in hashMap.
     */
    private var idDiaBox = ArrayList<TextInputLayout>()
    /**
     * Maps a diameter written as text ("6" to "32") to its value, and is filled by setHashMap.
     */
    var hashMap: HashMap<String, Double> = HashMap()
    /**
     * Set to 1 after the invalid-diameter toast in calculateWeight, so that toast shows once until
     * a row is added or the list is cleared.
     */
    var error_logged = 0
    lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //#region Ads
        MobileAds.initialize(this) { }
        // The banner is loaded once with a default request, and nothing else in the class uses it.
        mAdView = findViewById(R.id.adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        //#endregion

        setHashMap()
        // Swaps to the per-diameter panel, and edits made there take effect only when idBack is
        // pressed.
        findViewById<Button>(R.id.idDefault).setOnClickListener {
            findViewById<LinearLayout>(R.id.llTwo).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.llOne).visibility = View.GONE
        }

        findViewById<Button>(R.id.idBack).setOnClickListener {
            findViewById<LinearLayout>(R.id.llTwo).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.llOne).visibility = View.VISIBLE
            // Re-reading the values first makes every row use the edited per-diameter values,
            // since rows are not recalculated while the panel is open.
            setHashMap()
            calculateWeightAll(layerCount)
        }

        // Starts the screen with one empty row.
        createView()

        findViewById<Button>(R.id.btnAddNew).setOnClickListener {
            createView()
            // Resetting the flag lets an invalid diameter show the toast again.
            error_logged = 0
        }

        findViewById<Button>(R.id.btnClear).setOnClickListener {
            findViewById<LinearLayout>(R.id.llMain).apply {
                removeAllViews()
            }
            // The lists are emptied before createView runs, so the new row lands at index 0 and
            // layerCount again matches the lists.
            idList.clear()
            idListResult.clear()
            idDiaBox.clear()
            layerCount = 0
            findViewById<TextView>(R.id.tvResult).apply {
                // Shows the total as "0.0" until a field is edited.
                text = 0.0.toString()
            }
            error_logged = 0
            createView()
        }
    }

    /**
     * Inflates one row, registers its fields in the lists in diameter, length, count order,
     * appends it to llMain and attaches watchers. The registration order must match the order the
     * weight methods index.
     */
    private fun createView() {
        val layoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.layout_rv_adaptor, null)

        //#region ATTACHING XML AND CLASS_OBJECT
        idList.add(view.findViewById<AppCompatEditText>(R.id.tvDia))
        idDiaBox.add(view.findViewById(R.id.tvDiaBox))
        idList.add(view.findViewById<AppCompatEditText>(R.id.tvLength))
        idList.add(view.findViewById<AppCompatEditText>(R.id.tvNos))
        idListResult.add(view.findViewById(R.id.tvWeight))
        //#endregion

        findViewById<LinearLayout>(R.id.llMain).apply {
            // Using childCount as the index appends the row at the bottom.
            addView(view, childCount)
        }

        layerCount++
        startListener()
    }

    /**
     * Walks all of idList and counts positions, so the myIndex captured by each watcher, divided
     * by 3, gives its row. For example, index 7 is row 2's length field.
     */
    private fun startListener() {
        var index = 0
        for (item in idList) {
            val myIndex = index
            item.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Recalculates on every text change, so the row weight and the total follow
                    // the input as it is typed.
                    calculateWeight(myIndex / 3)
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
            index++
        }
    }

    /**
     * Copies the nine per-diameter fields into hashMap under keys "6" to "32". Each call
     * overwrites those keys, so the most recent read wins.
     */
    private fun setHashMap() {
        findViewById<EditText>(R.id.dia6).apply {
            val result = text.toString()
            // An empty field, or text that is no number, stores 0.0, so rows using this diameter
            // weigh 0.
            val number: Double =
                if (result.trim().isNotEmpty()) {
                    result.toDoubleOrNull() ?: 0.0
                } else 0.0
            hashMap["6"] = number
        }

        findViewById<EditText>(R.id.dia8).apply {
            val result = text.toString()
            val number: Double =
                if (result.trim().isNotEmpty()) {
                    result.toDoubleOrNull() ?: 0.0
                } else 0.0
            hashMap["8"] = number
        }


        findViewById<EditText>(R.id.dia10).apply {
            val result = text.toString()
            val number: Double =
                if (result.trim().isNotEmpty()) {
                    result.toDoubleOrNull() ?: 0.0
                } else 0.0
            hashMap["10"] = number
        }


        findViewById<EditText>(R.id.dia12).apply {
            val result = text.toString()
            val number: Double =
                if (result.trim().isNotEmpty()) {
                    result.toDoubleOrNull() ?: 0.0
                } else 0.0
            hashMap["12"] = number
        }

        findViewById<EditText>(R.id.dia16).apply {
            val result = text.toString()
            val number: Double =
                if (result.trim().isNotEmpty()) {
                    result.toDoubleOrNull() ?: 0.0
                } else 0.0
            hashMap["16"] = number
        }

        findViewById<EditText>(R.id.dia20).apply {
            val result = text.toString()
            val number: Double =
                if (result.trim().isNotEmpty()) {
                    result.toDoubleOrNull() ?: 0.0
                } else 0.0
            hashMap["20"] = number
        }

        findViewById<EditText>(R.id.dia25).apply {
            val result = text.toString()
            val number: Double =
                if (result.trim().isNotEmpty()) {
                    result.toDoubleOrNull() ?: 0.0
                } else 0.0
            hashMap["25"] = number
        }

        findViewById<EditText>(R.id.dia28).apply {
            val result = text.toString()
            val number: Double =
                if (result.trim().isNotEmpty()) {
                    result.toDoubleOrNull() ?: 0.0
                } else 0.0
            hashMap["28"] = number
        }

        findViewById<EditText>(R.id.dia32).apply {
            val result = text.toString()
            val number: Double =
                if (result.trim().isNotEmpty()) {
                    result.toDoubleOrNull() ?: 0.0
                } else 0.0
            hashMap["32"] = number
        }

    }

    /**
     * Recomputes one row's weight as the diameter's value × length × count / 1000, shows it
     * rounded up to two decimals, then rebuilds the total from the weights every row displays. For
     * example, hashMap["12"] = 0.888 with length 12 and count 10 gives 106.56 / 1000 = 0.10656,
     * shown as "0.11".
     */
    fun calculateWeight(row: Int) {
        val df = DecimalFormat("#.##")
        // CEILING rounds any further fraction up, so 1.231 is shown as "1.24".
        df.roundingMode = RoundingMode.CEILING
        //Get data
        val dia: String
        val length: String
        val nos: String

        var dia_value = 0.0
        val length_value: Double
        val nos_value: Double

        var weight_individual_result = 0.0
        var weight_result = 0.0
        // Row r's fields sit at 3r, 3r+1 and 3r+2 of idList, while idDiaBox and idListResult hold
        // one entry per row at index r. The parameter row is that index.
        dia = idList[row * 3 + 0].text.toString()
        length = idList[row * 3 + 1].text.toString()
        nos = idList[row * 3 + 2].text.toString()

        //Validate DIA input
        if (dia.trim().isNotEmpty()) {
            // The lookup uses the raw text, so the diameter must match a key exactly. For example,
            // " 12" or "12.0" is rejected even though the emptiness check trims.
            if (hashMap.containsKey(dia)) {
                dia_value = hashMap[dia] ?: 0.0

                //Set default Color
                idDiaBox[row].setBoxStrokeColorStateList(
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.purple_200))
                )
                idList[row * 3 + 0].setTextColor(Color.BLACK)
            } else {
                //Set error Color
                idDiaBox[row].setBoxStrokeColorStateList(
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red))
                )

                idList[row * 3 + 0].setTextColor(Color.RED)
                // The toast shows only when the field is not focused and none has been shown since
                // the flag was reset, so typing in the focused field shows no toast.
                if (!idList[row * 3 + 0].isFocused && error_logged == 0) {
                    Toast.makeText(this, "Error: Invalid DIA value!", Toast.LENGTH_SHORT)
                        .show()
                    error_logged = 1
                }
            }
        }




        // A blank or non-numeric length counts as 0.0, which makes the row weigh 0. The count
        // below follows the same rule.
        length_value = if (length.trim().isNotEmpty()) {
            length.toDoubleOrNull() ?: 0.0
        } else 0.0

        nos_value = if (nos.trim().isNotEmpty()) {
            nos.toDoubleOrNull() ?: 0.0
        } else 0.0

        weight_individual_result = (dia_value * length_value * nos_value) / 1000

        idListResult[row].apply { text = df.format(weight_individual_result) }
        // The total sums the rounded texts rather than the raw values, so each row's rounding up
        // carries into it. For example, rows of 0.101 and 0.102 each show 0.11, and the total is
        // built from those two 0.11 values rather than from 0.203.
        for (ele in idListResult) {
            weight_result += df.parse(ele.text.toString()).toDouble()
        }
        findViewById<TextView>(R.id.tvResult).apply {
            text = df.format(weight_result)
        }
    }

    /**
     * Recomputes rows 0 until myLayerCount with the same formula and box colouring, then computes
     * one total. Unlike calculateWeight, it shows the toast for each unknown diameter on every
     * call, regardless of error_logged or focus.
     */
    private fun calculateWeightAll(myLayerCount: Int) {
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.CEILING
        var weight_result = 0.0
        for (i in 0 until myLayerCount) {
            //Get data
            val dia: String
            val length: String
            val nos: String

            var dia_value = 0.0
            val length_value: Double
            val nos_value: Double

            var weight_individual_result = 0.0
            dia = idList[i * 3 + 0].text.toString()
            length = idList[i * 3 + 1].text.toString()
            nos = idList[i * 3 + 2].text.toString()

            //Validate DIA input
            if (dia.trim().isNotEmpty()) {
                if (hashMap.containsKey(dia)) {
                    dia_value = hashMap[dia] ?: 0.0

                    //Set default Color
                    idDiaBox[i].setBoxStrokeColorStateList(
                        ColorStateList.valueOf(ContextCompat.getColor(this, R.color.purple_200))
                    )
                } else {
                    //Set error Color
                    idDiaBox[i].setBoxStrokeColorStateList(
                        ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red))
                    )

                    Toast.makeText(this, "Error: Invalid DIA value!", Toast.LENGTH_SHORT)
                        .show()
                }
            }




            length_value = if (length.trim().isNotEmpty()) {
                length.toDoubleOrNull() ?: 0.0
            } else 0.0

            nos_value = if (nos.trim().isNotEmpty()) {
                nos.toDoubleOrNull() ?: 0.0
            } else 0.0

            weight_individual_result = (dia_value * length_value * nos_value) / 1000

            // Each row's text is written before the summing loop runs, so the total reads the new
            // values.
            idListResult[i].apply { text = df.format(weight_individual_result) }
        }
        for (ele in idListResult) {
            weight_result += df.parse(ele.text.toString()).toDouble()
        }
        findViewById<TextView>(R.id.tvResult).apply {
            text = df.format(weight_result)
        }
    }

}
