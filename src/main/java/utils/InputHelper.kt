package utils

import android.text.InputType
import android.widget.EditText

object InputHelper {
    /** Sets up a code input: digits only. */
    fun setup(editText: EditText) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
    }
}
