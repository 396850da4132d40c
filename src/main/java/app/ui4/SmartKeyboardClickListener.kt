/*
 * Handles clicks on the route search keyboard's control keys: mode 0 removes the last character
 * and refreshes the letter list, and any other mode clears the input, hides the keyboard and
 * returns to search mode.
 */
package app.ui4

import android.view.View
import android.widget.EditText

class SmartKeyboardClickListener(val keyboard: RouteSearchKeyboard, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {

        if (mode == 0) {
            // Back: drop the last typed character
            var text = (keyboard.target.searchFieldViewBinding.searchFieldValue as EditText).text.toString()
            // Empty text passes through unchanged, so Back on an empty field still resets the
            // query.
            if (text.length > 0) {
                text = text.substring(0, text.length - 1)
            }
            keyboard.target.setQuery(text)
            keyboard.updateLetterList(text)
        } else {

            // Cancel: clear the input and close the keyboard
            keyboard.target.showSearchButton(null)
            keyboard.updateLetterList("")
            val main = keyboard.activity
            main.hideSmartKeyboard()
            main.setSearchMode(true)
            if (main.getCurrentView() == main.getRouteSearchPage().getMainView()) {
                main.getPanelController().setPanelState(60)
            }
        }
    }
}
