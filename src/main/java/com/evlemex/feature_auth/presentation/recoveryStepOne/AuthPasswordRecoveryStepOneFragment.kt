/*
 * Asks for recovery instructions for one email. onViewCreated binds the form, keeps the view
 * model's email and the input in step both ways, and sends the request from the submit button. The
 * collectors redraw the field's status, the loading state and the error. A recovered event shows a
 * toast and pops this screen off the back stack.
 */
package com.evlemex.feature_auth.presentation.recoveryStepOne

import android.view.View
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.auth.twofactor.BaseFragment
import app.login.listeners.MultiFragmentClickListener
import app.recover.RecoverPasswordViewModel
import com.evlemex.R
import common.KeyboardHelper
import core.OnBackPressedHandler
import core.collect
import kotlinx.coroutines.flow.receiveAsFlow
import listeners.OnLanguageChangeListener
import status.AuthStatus
import status.InputCodeStatusBinder
import ui.binding.ContactFormBinding

/**
 * Password recovery, step one: the user's email; when the instructions are sent, the screen says so
 * and goes back.
 */
class AuthPasswordRecoveryStepOneFragment : BaseFragment(R.layout.contact_form), OnLanguageChangeListener,
    OnBackPressedHandler {
    val viewModel: RecoverPasswordViewModel by viewModels()
    var binding: ContactFormBinding? = null

    override fun onViewCreated(view: View) {
        val binding = ContactFormBinding.bind(view).also { binding = it }
        binding.apply {
            container.setOnClickListener(MultiFragmentClickListener(this@AuthPasswordRecoveryStepOneFragment, binding, 1))
            languagePicker.setOnLanguageChangeListener(this@AuthPasswordRecoveryStepOneFragment)
            inputEmail.doAfterTextChanged {
                if (viewModel.email.value != it.toString()) viewModel.emailStatus.value = AuthStatus.ACTIVE
                viewModel.email.value = it.toString()
            }
            submitButton.setOnClickListener {
                activity?.let { KeyboardHelper.hideKeyboard(it) }
                // Clearing focus lets the email collector write later values into the input, since
                // it skips a focused field.
                inputEmail.clearFocus()
                viewModel.recover()
            }
        }
        viewModel.run {
            collect(email) { if (!binding.inputEmail.hasFocus()) binding.inputEmail.setText(it) }
            collect(emailStatus) { InputCodeStatusBinder.bind(binding.inputEmail, it) }
            collect(loading) {
                binding.inputEmail.isEnabled = !it
                binding.submitButton.setLoading(it)
            }
            collect(errorState) {
                binding.errorText.text = it?.toText(requireContext())
                binding.errorText.visibility = if (it == null) View.GONE else View.VISIBLE
            }
            // receiveAsFlow hands each sent event to one collector once, so the toast and the pop
            // happen once per recovery.
            collect(recovered.receiveAsFlow()) {
                Toast.makeText(requireContext(), R.string.auth_recovery_sent, Toast.LENGTH_LONG).show()
                findNavController().popBackStack()
            }
        }
    }

    override fun recreateActivity() {
        activity?.recreate()
    }

    override fun onBackPressed(): Boolean {
        val picker = binding?.languagePicker ?: return false
        if (!picker.isListVisible()) return false
        picker.hideList()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
