/*
 * Handles text edits for five dialog types, with mode choosing the cast of target: 0
 * BookmarkDialog, 1 BookmarkDialog2, 2 QuickSearchDialog, 3 SimpleSearchDialog, any other value
 * KeywordSearchDialog. The two bookmark modes enable or disable the save button by whether the
 * name is empty, and mode 2 only updates the clear button. For the two search modes, onTextChanged
 * stores the trimmed keyword and a timestamp, then afterTextChanged for the same edit stops the
 * previous search and starts a new task, so each edit supersedes the one before.
 */
package app.ui3

import android.text.Editable
import android.text.TextWatcher
import app.util2.UiHelper
import app.search.KeywordSearchDialog
import app.bookmark2.SwitchRunnable
import app.ui2.TaskRunnable
import app.ui.SpecialEffectsUtils
import com.galbefen.R

class SearchTextWatcher : TextWatcher {

    /**
     * Must match the runtime type of target; a mismatch throws ClassCastException on the first
     * callback that casts.
     */
    val mode: Int
    val target: Any

    constructor(mode: Int, target: Any) {
        this.mode = mode
        this.target = target
    }

    override fun onTextChanged(charSequence: CharSequence?, i2: Int, i3: Int, i4: Int) {
        when (this.mode) {
            0 -> return
            1 -> return
            2 -> return
            // Timestamp and keyword are stored here, before afterTextChanged runs for the same
            // edit and starts the new search task.
            3 -> {
                val currentTimeMillis = System.currentTimeMillis()
                val searchDialog = this.target as SimpleSearchDialog
                searchDialog.lastSearchTime = currentTimeMillis
                // trim drops surrounding whitespace, so "  abc " is stored as "abc"; a null
                // charSequence becomes the text "null" through Kotlin's nullable toString().
                searchDialog.keyword = charSequence.toString().trim().toString()
            }

            else -> {
                val currentTimeMillis2 = System.currentTimeMillis()
                val searchDialog = this.target as KeywordSearchDialog
                searchDialog.lastUpdateTime = currentTimeMillis2
                searchDialog.keyword = charSequence.toString().trim().toString()
            }
        }
    }

    /**
     * Present only to satisfy TextWatcher; every mode, including values above 4, returns with no
     * effect.
     */
    override fun beforeTextChanged(charSequence: CharSequence?, i2: Int, i3: Int, i4: Int) {
        when (this.mode) {
            0 -> return
            1 -> return
            2 -> return
            3 -> return
            4 -> return
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        when (this.mode) {
            0 -> {
                val bookmarkDialog = this.target as BookmarkDialog
                // The also block copies the field text into pendingText before the length test, so
                // pendingText tracks every edit, empty or not.
                if (bookmarkDialog.nameField.text.toString().length.also { bookmarkDialog.pendingText = bookmarkDialog.nameField.text.toString() } > 0) {
                    // A non-empty name styles the save button with 2 and makes it clickable and
                    // focusable; an empty one uses 46 and turns both off, so the button can't be
                    // tapped without a name.
                    UiHelper.applyTextStyleDefaults(bookmarkDialog.saveButton, R.dimen.font_size_little_large, 2, bookmarkDialog.activity, null, null, 112)
                    bookmarkDialog.saveButton.setClickable(true)
                    bookmarkDialog.saveButton.setFocusable(true)
                } else {
                    UiHelper.applyTextStyleDefaults(bookmarkDialog.saveButton, R.dimen.font_size_little_large, 46, bookmarkDialog.activity, null, null, 112)
                    bookmarkDialog.saveButton.setClickable(false)
                    bookmarkDialog.saveButton.setFocusable(false)
                }
                SpecialEffectsUtils.logConcat("Field Value =", bookmarkDialog.pendingText)
            }

            1 -> {
                val bookmarkDialog2 = this.target as BookmarkDialog2
                // Same rule as mode 0, but the text is only read and logged, with no copy kept on
                // the dialog.
                val obj = (bookmarkDialog2.editBookmarkDialogNameField as android.widget.EditText).text.toString()
                if (obj.length > 0) {
                    UiHelper.applyTextStyleDefaults(bookmarkDialog2.editBookmarkDialogSave, R.dimen.font_size_little_large, 2, bookmarkDialog2.activity, null, null, 112)
                    bookmarkDialog2.editBookmarkDialogSave.setClickable(true)
                    bookmarkDialog2.editBookmarkDialogSave.setFocusable(true)
                } else {
                    UiHelper.applyTextStyleDefaults(bookmarkDialog2.editBookmarkDialogSave, R.dimen.font_size_little_large, 46, bookmarkDialog2.activity, null, null, 112)
                    bookmarkDialog2.editBookmarkDialogSave.setClickable(false)
                    bookmarkDialog2.editBookmarkDialogSave.setFocusable(false)
                }
                UiHelper.logDebug("Field Value =" + obj)
            }

            2 -> {
                (this.target as QuickSearchDialog).updateClearButton()
            }

            3 -> {
                val searchDialog = this.target as SimpleSearchDialog
                // The queued callback is removed, the running thread interrupted and the
                // autocomplete task cancelled before a new runnable replaces pendingRequest.
                val searchTask = searchDialog.pendingRequest
                if (searchTask != null) {
                    searchDialog.handler.removeCallbacks(searchTask)
                }
                val searchThread = searchDialog.searchThread
                searchThread?.interrupt()
                val placeAutocompleteTask = searchDialog.locationHelper
                placeAutocompleteTask?.cancel()
                // Visibility 0 and 8 are View.VISIBLE and View.GONE: loading shows while history
                // and results hide.
                searchDialog.loadingView.setVisibility(0)
                searchDialog.historyView.setVisibility(8)
                searchDialog.resultView.setVisibility(8)
                val searchTask2 = TaskRunnable(21, searchDialog)
                searchDialog.pendingRequest = searchTask2
                // The runnable is invoked at once on the calling thread; keeping it in
                // pendingRequest lets the next edit pass it to removeCallbacks.
                searchTask2.run()
            }

            else -> {
                // Same stop-and-restart sequence as mode 3, using this dialog's fields and a
                // SwitchRunnable built with 3.
                val searchDialog = this.target as KeywordSearchDialog
                val searchTask = searchDialog.searchTask
                if (searchTask != null) {
                    searchDialog.mainHandler.removeCallbacks(searchTask)
                }
                val searchThread = searchDialog.searchThread
                searchThread?.interrupt()
                val placeAutocompleteTask2 = searchDialog.dialogHolder
                placeAutocompleteTask2?.cancel()
                searchDialog.simpleSearchDialogLoadingView.setVisibility(0)
                searchDialog.historyLayout.setVisibility(8)
                searchDialog.simpleSearchDialogResultView.setVisibility(8)
                val searchTask3 = SwitchRunnable(3, searchDialog)
                searchDialog.searchTask = searchTask3
                searchTask3.run()
            }
        }
    }
}
