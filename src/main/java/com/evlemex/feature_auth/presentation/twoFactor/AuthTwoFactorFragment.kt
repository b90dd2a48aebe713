/*
 * Runs the two-factor code entry screen. It binds the layout, attaches click, focus and text
 * listeners to the code field and buttons, and sends each view-model flow to its own handler:
 * code, status, loading, error, keyboard-hide and success. The binding exists only between
 * onViewCreated and onDestroyView, so every later access goes through a null-safe call. Back
 * presses and configuration changes are first handled by the language picker.
 */
package com.evlemex.feature_auth.presentation.twoFactor

import android.content.res.Configuration
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.findNavController
import ui.binding.LanguageFormBinding
import com.evlemex.R
import common.ActionClickListener
import common.FocusChangeListener
import core.OnBackPressedHandler
import core.collect
import listeners.OnLanguageChangeListener
import app.login.listeners.MultiFragmentClickListener
import app.auth.twofactor.BaseFragment
import twofactor.CodeFlowCoroutine
import app.auth.twofactor.CodeInputSyncCoroutine
import app.auth.twofactor.ErrorLabelCoroutine
import twofactor.LoadingCoroutine
import twofactor.HideKeyboardCoroutine
import twofactor.LoginSuccessCoroutine
import app.auth.twofactor.TwoFactorCodeWatcher
import app.auth.twofactor.TwoFactorViewModel
import ui.SubmitClickListener
import utils.InputHelper
import common.KeyboardHelper

class AuthTwoFactorFragment : BaseFragment(R.layout.language_form),
    OnLanguageChangeListener, OnBackPressedHandler {

    var navController: NavController? = null
    val viewModel: TwoFactorViewModel by viewModels()
    /**
     * Set to null in onDestroyView so the fragment does not keep hold of the destroyed view
     * hierarchy.
     */
    var binding: LanguageFormBinding? = null

    override fun onViewCreated(view: View) {
        binding = LanguageFormBinding.bind(view)

        navController = view.findNavController()
        binding?.let {
            it.container.setOnClickListener(MultiFragmentClickListener(this, it, 2))
            it.languagePicker.setOnLanguageChangeListener(this)

            it.backButton.setOnClickListener(ActionClickListener(this, 5))
            it.submitButton.setOnClickListener(
                SubmitClickListener(this, 9)
            )
            val inputCode = it.inputCode
            // A null transformation method shows the typed code as plain characters, not masked.
            inputCode.transformationMethod = null
            inputCode.setOnFocusChangeListener(
                FocusChangeListener(this, 3)
            )
            inputCode.addTextChangedListener(TwoFactorCodeWatcher(this))
            InputHelper.setup(inputCode)

        }

        // Each flow is passed to collect together with the emit method of a handler built around
        // the binding or the fragment. Views are updated there, not in this class.
        binding?.let { binding ->
            collect(viewModel.codeFlow, CodeFlowCoroutine(binding)::emit)
            collect(viewModel.statusFlow, CodeInputSyncCoroutine(binding)::emit)
            collect(viewModel.loadingFlow, LoadingCoroutine(this)::emit)
            collect(viewModel.errorStateFlow, ErrorLabelCoroutine(binding, this)::emit)
            collect(viewModel.hideKeyboardEventsFlow, HideKeyboardCoroutine(this)::emit)
            collect(viewModel.successEventsFlow, LoginSuccessCoroutine(this)::emit)
        }


    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen returns to the foreground. It is skipped while the fragment
        // has no activity.
        activity?.let { KeyboardHelper.hideKeyboard(it) }
    }

    override fun recreateActivity() {
        activity?.recreate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onBackPressed(): Boolean {
        // Returns true, consuming the back press, only to close an open language list. With the
        // list hidden or no binding, false leaves back handling to the caller.
        return if (binding?.languagePicker?.isListVisible() == true) {
            binding?.languagePicker?.takeIf { it.isListVisible() }?.hideList()
            true
        } else false

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the picker's list so its items reflect the new configuration.
        binding?.languagePicker?.buildList()
    }
}
