package unnamed

import android.text.Editable
import android.widget.EditText

object TextWatcherHelper {
    interface OnTextChangedListener {
        fun onTextChanged(editText: EditText?, editable: Editable?)
    }

    fun register(editText: EditText, listener: OnTextChangedListener) {
        TODO()
    }
}
