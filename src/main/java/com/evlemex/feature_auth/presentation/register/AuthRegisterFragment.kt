/*
 * Runs the sign-up screen on AuthRegisterViewModel. onViewCreated binds the form and attaches
 * watchers and click listeners that each hold this fragment, then applyObservers connects every
 * view model stream to an observer. Text, status, agreement and loading streams redraw the form.
 * The two channels carry one-off events: a refused form or failed request hides the keyboard, and
 * a finished sign-up opens the main screen. The binding field exists between onViewCreated and
 * onDestroyView.
 */
package com.evlemex.feature_auth.presentation.register

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.findNavController
import auth.register.ui.AuthRegisterViewModel
import auth.register.ui.ClearFocusClickListener
import auth.register.ui.HideKeyboardLambda
import auth.register.ui.EmailStateBinder
import auth.register.ui.EmailTextWatcher
import auth.register.ui.ErrorMessageCollector
import auth.register.ui.EmailTextLambda
import auth.register.ui.FocusBackgroundListener
import auth.register.ui.FocusStateListener
import auth.register.ui.OpenMainScreenLambda
import auth.register.ui.InjectableFragment
import auth.register.ui.LoadingStateLambda
import auth.register.ui.NavigateBackAction
import auth.register.ui.OpenTermsAction
import auth.register.ui.PasswordStateBinder
import auth.register.ui.PasswordTextWatcher
import auth.register.ui.PasswordVisibilityCollector
import auth.register.ui.PromoCodeTextWatcher
import auth.register.ui.PasswordTextLambda
import auth.register.ui.AgreementIconLambda
import auth.register.ui.SubmitClickListener
import auth.register.ui.PromoCodeTextLambda
import com.evlemex.R
import core.OnBackPressedHandler
import core.collect
import kotlinx.coroutines.flow.receiveAsFlow
import listeners.OnLanguageChangeListener
import ui.binding.ProfileFormBinding

/** The sign-up screen: email, password (with its eye), promo code, agreement to the terms, the language picker. */
class AuthRegisterFragment : InjectableFragment(R.layout.profile_form), OnLanguageChangeListener, OnBackPressedHandler {
    val viewModel: AuthRegisterViewModel by viewModels()
    lateinit var navController: NavController

    /**
     * Exposed as a plain field for Java code; null outside the view's lifetime.
     */
    @JvmField
    var binding: ProfileFormBinding? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = ProfileFormBinding.bind(view).also { binding = it }
        navController = view.findNavController()
        binding.apply {
            inputEmail.addTextChangedListener(EmailTextWatcher(this@AuthRegisterFragment))
            inputEmail.onFocusChangeListener = FocusStateListener(this@AuthRegisterFragment)
            inputPassword.addTextChangedListener(PasswordTextWatcher(this@AuthRegisterFragment))
            inputPromoCode.addTextChangedListener(PromoCodeTextWatcher(this@AuthRegisterFragment))
            inputPromoCode.onFocusChangeListener = FocusBackgroundListener()
            // The eye and the submit button share one listener class, and the int argument, 1 or
            // 0, picks its branch.
            passwordEye.setOnClickListener(SubmitClickListener(this@AuthRegisterFragment, 1))
            submitButton.setOnClickListener(SubmitClickListener(this@AuthRegisterFragment, 0))
            agreementLink.setOnClickListener { OpenTermsAction(this@AuthRegisterFragment)() }
            alreadyHaveAccount.setOnClickListener { NavigateBackAction(this@AuthRegisterFragment)() }
            container.setOnClickListener(ClearFocusClickListener(this@AuthRegisterFragment, binding))
            languagePicker.setOnLanguageChangeListener(this@AuthRegisterFragment)
        }
        applyObservers(binding)
    }

    @Suppress("UNCHECKED_CAST")
    private fun applyObservers(binding: ProfileFormBinding) = viewModel.run {
        // Each Java observer starts with a null completion. On every emission its invoke builds a
        // fresh copy holding the value, so the cast only has to match the stream's element type.
        collect(email, EmailTextLambda(binding, null) as suspend (String) -> Unit)
        collect(emailStatus) { EmailStateBinder(it, binding) }
        collect(password, PasswordTextLambda(binding, null) as suspend (String) -> Unit)
        collect(passwordStatus) { PasswordStateBinder(it, binding) }
        collect(passwordVisible) { PasswordVisibilityCollector(it, binding) }
        collect(promoCode, PromoCodeTextLambda(binding, null) as suspend (String) -> Unit)
        // AgreementIconLambda maps the state's ordinal to a check box drawable.
        collect(agreement, AgreementIconLambda(binding, null) as suspend (AuthRegisterViewModel.AuthViewModelRegisterState) -> Unit)
        collect(loading, LoadingStateLambda(this@AuthRegisterFragment, null) as suspend (Boolean) -> Unit)
        collect(errorMessage) { ErrorMessageCollector(it, binding, this@AuthRegisterFragment) }
        // Both channels are created without capacity, so the view model's send suspends until this
        // collector takes the event; receiveAsFlow gives each event to one collector once.
        collect(registerRequested.receiveAsFlow(), HideKeyboardLambda(this@AuthRegisterFragment, null) as suspend (Unit) -> Unit)
        collect(registered.receiveAsFlow(), OpenMainScreenLambda(this@AuthRegisterFragment, null) as suspend (Unit) -> Unit)
    }

    override fun recreateActivity() {
        activity?.recreate()
    }

    /**
     * Back is consumed only to close an open language list; a null binding after onDestroyView
     * returns false so MainActivity goes back.
     */
    override fun onBackPressed(): Boolean {
        val picker = binding?.languagePicker ?: return false
        if (!picker.isListVisible()) return false
        picker.hideList()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the destroyed layout's views so they are not kept past the view's lifetime.
        binding = null
    }
}
