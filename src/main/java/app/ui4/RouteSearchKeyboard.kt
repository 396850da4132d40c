/*
 * Drives an on-screen keyboard for searching route names. Typed text is appended to the search
 * field's query. updateLetterList then rebuilds the row of letter keys and enables or disables
 * each digit key, depending on which ROUTE_TT1 route names still start with the query. Every
 * lateinit field must be set before any method runs. styleKeyboard and resizeNumberLabels also
 * need numberArray to hold no null entries.
 */
package app.ui4

class RouteSearchKeyboard {
    lateinit var target: SearchFieldView
    lateinit var activity: com.galbefen.MainActivity
    lateinit var inflater: android.view.LayoutInflater
    lateinit var mainLayout: app.binding.BlockDecoderState
    lateinit var letterContentView: android.widget.LinearLayout
    var density: Float = 0f
    lateinit var numberArray: Array<android.widget.TextView?>

    fun getColor(colorId: Int): Int {
        return app.util2.UiHelper.getColorResource(activity, colorId)
    }

    fun onSearchInput(newText: String) {
        // The new text is appended to whatever the field shows right now, not to a stored query,
        // so edits made directly in the field carry over.
        val baseText = (target.searchFieldViewBinding.searchFieldValue as android.widget.EditText).text.toString()
        val query = baseText + newText
        target.setQuery(query)
        updateLetterList(query)
    }

    fun styleKeyboard() {
        for (numberLabel in numberArray) {
            numberLabel!!.setBackgroundColor(app.util2.UiHelper.themeColors(com.galbefen.Main.currentTheme, com.galbefen.Main.currentMode)[3])
        }
        val cancelLabel = mainLayout.keyboardRouteSearchCancelLabel as android.widget.TextView
        app.util2.UiHelper.applyTextStyleDefaults(cancelLabel, com.galbefen.R.dimen.font_size_extra_large, 2, activity)
        (mainLayout.minLens as android.widget.LinearLayout).setBackgroundColor(getColor(54))
    }

    fun resizeNumberLabels() {
        for (numberLabel in numberArray) {
            app.util2.UiHelper.applyTextStyleDefaults(numberLabel!!, com.galbefen.R.dimen.font_size_extra_large, 2, activity)
        }
    }

    fun updateLetterList(query: String) {
        // Without a transport database or a ROUTE_TT1 table the method returns before touching any
        // view, so the old letter keys, digit states and tint all stay as they were.
        if (com.galbefen.Main.transportDatabase == null || !app.util2.UiHelper.tableExists("ROUTE_TT1", com.galbefen.Main.transportDatabase!!)) {
            return
        }

        letterContentView.removeAllViews()
        // SUBSTR is 1-based, so the character that follows a query of length n is at position n +
        // 1; for the query "A1" the next letter is read from position 3.
        val startIndex = query.length + 1

        // Letters that can follow the typed prefix in a route name
        val letterSql = "SELECT DISTINCT SUBSTR(ROUTE_NAME_EN, $startIndex, 1) AS LETTER " +
                "FROM ROUTE_TT1 WHERE ROUTE_NAME_EN LIKE ? AND SUBSTR(ROUTE_NAME_EN, $startIndex, 1) GLOB '[A-Z]' " +
                "ORDER BY ROUTE_NAME_EN"

        val args = kotlin.collections.ArrayList<kotlin.collections.HashMap<Char, String?>>()
        // The single placeholder is bound to the query followed by '%', a prefix pattern such as
        // "A1%", so only names starting with the query are considered.
        args.add(kotlin.collections.hashMapOf('s' to "$query%"))

        val result = app.util2.UiHelper.queryRows(letterSql, args, com.galbefen.Main.transportDatabase!!)
        for (letterIndex in result.indices) {
            val letter = app.util2.UiHelper.getResultField(letterIndex, "LETTER", result)

            val letterLabel = android.widget.TextView(activity)
            // Each letter key gets a fifth of counterU after removing 10 dp of margin and four 5
            // dp gaps; with counterU 1080 and density 2 this gives (1080 - 20 - 40) / 5 = 204 px.
            letterLabel.layoutParams = android.widget.LinearLayout.LayoutParams(
                    ((com.galbefen.Main.counterU - 10 * density - 5 * density * 4) / 5).toInt(),
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT)
            letterLabel.gravity = android.view.Gravity.CENTER
            letterLabel.text = letter!!
            app.util2.UiHelper.applyTextStyleDefaults(letterLabel, com.galbefen.R.dimen.font_size_extra_large, 2, activity)
            letterLabel.setBackgroundColor(getColor(3))
            letterLabel.setTypeface(null, android.graphics.Typeface.BOLD)
            letterLabel.setOnClickListener(app.click.SwitchClickListener(8, this, letter))
            val letterSpaceLabel = android.widget.LinearLayout(activity)
            letterSpaceLabel.layoutParams = android.widget.LinearLayout.LayoutParams((density * 5).toInt(), android.widget.LinearLayout.LayoutParams.MATCH_PARENT)

            letterContentView.addView(letterLabel)
            // Spacers go only between keys, so n letters produce n - 1 spacers and the last key
            // has no trailing gap.
            if (letterIndex != result.lastIndex) {
                letterContentView.addView(letterSpaceLabel)
            }
        }

        // Enable only the digit keys that still match some route name
        for (numberLabelIndex in numberArray.indices) {
            val numberArgs = kotlin.collections.ArrayList<kotlin.collections.HashMap<Char, String?>>()
            // The array index serves as the digit, so entry i is tested with the query, then i,
            // then '%'; for the query "1" and index 2 the pattern is "12%".
            numberArgs.add(kotlin.collections.hashMapOf('s' to "$query$numberLabelIndex%"))
            // A separate COUNT query runs for every digit key on every update.
            val numberQuery = "SELECT COUNT(*) CNT FROM ROUTE_TT1 WHERE ROUTE_NAME_EN LIKE ?"
            val numberResult = app.util2.UiHelper.queryRows(numberQuery, numberArgs, com.galbefen.Main.transportDatabase!!)

            // An empty result set is handled like a count of zero, so the key is greyed out and
            // made unclickable.
            if (numberResult.size > 0) {
                if (app.text.SharedHelpers.resultFieldInt(0, "CNT", numberResult) > 0) {
                    numberArray[numberLabelIndex]?.setTextColor(getColor(2))
                    numberArray[numberLabelIndex]?.setBackgroundColor(getColor(3))
                    numberArray[numberLabelIndex]?.isClickable = true
                    numberArray[numberLabelIndex]?.isFocusable = true
                } else {
                    numberArray[numberLabelIndex]?.setTextColor(getColor(31))
                    numberArray[numberLabelIndex]?.setBackgroundColor(getColor(32))
                    numberArray[numberLabelIndex]?.isClickable = false
                    numberArray[numberLabelIndex]?.isFocusable = false
                }
            } else {
                numberArray[numberLabelIndex]?.setTextColor(getColor(31))
                numberArray[numberLabelIndex]?.setBackgroundColor(getColor(32))
                numberArray[numberLabelIndex]?.isClickable = false
                numberArray[numberLabelIndex]?.isFocusable = false
            }
        }

        // startIndex is at most 1 only for an empty query. The usedFlags image is then tinted with
        // colour 31, the same colour as disabled digit text. Otherwise it gets colour 2, the
        // enabled text colour.
        if (startIndex <= 1) {
            (mainLayout.usedFlags as android.widget.ImageView).setColorFilter(getColor(31))
        } else {
            (mainLayout.usedFlags as android.widget.ImageView).setColorFilter(getColor(2))
        }
    }
}
