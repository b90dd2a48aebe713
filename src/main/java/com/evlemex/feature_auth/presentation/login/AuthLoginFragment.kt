/*
 * Runs the log-in screen. onViewCreated binds the form and wires its inputs and buttons to
 * listener objects that each hold this fragment. applyObservers then ties every view model stream
 * to an observer that redraws part of the form or reacts to an event. The binding lives in a field
 * between onViewCreated and onDestroyView, and onBackPressed reads it so that Back first closes an
 * open language list before MainActivity handles it.
 */
package com.evlemex.feature_auth.presentation.login

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.findNavController
import app.login.listeners.EmailStateCollector
import app.login.listeners.EmailTextWatcher
import app.login.listeners.ErrorMessageCollector
import app.login.listeners.HideKeyboardObserver
import app.login.listeners.OpenMainScreenObserver
import app.login.listeners.HiltBaseFragment
import app.login.listeners.LoadingStateObserver
import app.login.listeners.LoginBackClickListener
import app.login.listeners.LoginResultCollector
import app.login.listeners.LoginSubmitClickListener
import app.login.listeners.LoginViewModel
import app.login.listeners.MultiFragmentClickListener
import app.login.listeners.NavigateToRecoveryAction
import app.login.listeners.PasswordFocusListener
import app.login.listeners.PasswordStateCollector
import app.login.listeners.PasswordTextObserver
import app.login.listeners.PasswordTextWatcher
import app.login.listeners.PasswordVisibilityCollector
import app.login.listeners.UsernameTextObserver
import app.login.listeners.RememberIconObserver
import com.evlemex.R
import core.OnBackPressedHandler
import core.collect
import listeners.OnLanguageChangeListener
import ui.binding.RegisterFormBinding

/** The log-in screen: email, password (with its eye), remember me, the recovery link, the language picker. */
class AuthLoginFragment : HiltBaseFragment(R.layout.register_form), OnLanguageChangeListener, OnBackPressedHandler {
    val viewModel: LoginViewModel by viewModels()
    /**
     * Set in onViewCreated; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController

    /**
     * A plain field so Java code can read it; null outside the view's lifetime.
     */
    @JvmField
    var binding: RegisterFormBinding? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = RegisterFormBinding.bind(view).also { binding = it }
        navController = view.findNavController()
        binding.apply {
            inputEmail.addTextChangedListener(EmailTextWatcher(this@AuthLoginFragment))
            inputPassword.addTextChangedListener(PasswordTextWatcher(this@AuthLoginFragment))
            inputPassword.onFocusChangeListener = PasswordFocusListener(this@AuthLoginFragment)
            passwordEye.setOnClickListener(LoginBackClickListener(this@AuthLoginFragment, 1))
            submitButton.setOnClickListener(LoginSubmitClickListener(this@AuthLoginFragment, 0))
            linkForgotPassword.setOnClickListener { NavigateToRecoveryAction(this@AuthLoginFragment)() }
            // The recovery screen uses the same click listener class and passes 1 instead of 0.
            container.setOnClickListener(MultiFragmentClickListener(this@AuthLoginFragment, binding, 0))
            languagePicker.setOnLanguageChangeListener(this@AuthLoginFragment)
        }
        applyObservers(binding)
    }

    @Suppress("UNCHECKED_CAST")
    private fun applyObservers(binding: RegisterFormBinding) = viewModel.run {
        // Each observer object is built with a null completion and cast to a suspend function; the
        // cast is unchecked, so a mismatched element type shows up only when a value arrives.
        collect(email, UsernameTextObserver(binding, null) as suspend (String) -> Unit)
        collect(emailStatusFlow) { EmailStateCollector(binding)(it) }
        collect(password, PasswordTextObserver(binding, null) as suspend (String) -> Unit)
        collect(passwordStatusFlow) { PasswordStateCollector(binding)(it) }
        collect(passwordVisible) { PasswordVisibilityCollector(binding)(it) }
        collect(rememberFlow, RememberIconObserver(binding, null) as suspend (Boolean) -> Unit)
        collect(isLoading, LoadingStateObserver(this@AuthLoginFragment, null) as suspend (Boolean) -> Unit)
        collect(error) { ErrorMessageCollector(binding, this@AuthLoginFragment)(it) }
        collect(hideKeyboardEventsFlow, HideKeyboardObserver(this@AuthLoginFragment, null) as suspend (Unit) -> Unit)
        collect(credentialsEventsFlow) { LoginResultCollector(this@AuthLoginFragment)(it) }
        collect(successEventsFlow, OpenMainScreenObserver(this@AuthLoginFragment, null) as suspend (Unit) -> Unit)
    }

    /**
     * Called on a language pick; recreating the host activity rebuilds the screens, while a
     * detached fragment has no activity and nothing happens.
     */
    override fun recreateActivity() {
        activity?.recreate()
    }

    /**
     * true consumes Back, which happens only while the language list is open, and the list is then
     * closed; false, also after onDestroyView, lets the activity go back.
     */
    override fun onBackPressed(): Boolean {
        val picker = binding?.languagePicker ?: return false
        if (!picker.isListVisible()) return false
        picker.hideList()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views of the destroyed layout so the fragment does not keep them alive.
        binding = null
    }
}
