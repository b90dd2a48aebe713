package twofactor

import ui.binding.LanguageFormBinding

/** Shows the stored code in its field, unless the user is typing there. */
class CodeFlowCoroutine(private val binding: LanguageFormBinding) {
    suspend fun emit(code: String) {
        if (!binding.inputCode.hasFocus()) binding.inputCode.setText(code)
    }
}
