/*
 * Each registration adds its own anonymous watcher, so one listener can serve several fields and
 * tell them apart by the EditText it is handed; registering a field twice reports each change
 * twice.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Reports each change of an EditText's text, together with the EditText, to one listener.
 */
object TextWatcherHelper {
    interface OnTextChangedListener {
        fun onTextChanged(editText: EditText?, editable: Editable?)
    }

    fun register(editText: EditText, listener: OnTextChangedListener) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Only this callback forwards, once the edit is applied.
            override fun afterTextChanged(editable: Editable?) {
                listener.onTextChanged(editText, editable)
            }
        })
    }
}
