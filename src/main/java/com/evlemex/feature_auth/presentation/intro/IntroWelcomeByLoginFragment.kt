package com.evlemex.feature_auth.presentation.intro

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.evlemex.R

/**
 * The welcome screen that the auth screens start on. Nothing in the project describes it beyond its
 * name: its plainest form, a welcome leading to log-in and sign-up.
 */
class IntroWelcomeByLoginFragment : Fragment(R.layout.intro_welcome) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.intro_log_in).setOnClickListener { findNavController().navigate(R.id.authLoginFragment) }
        view.findViewById<View>(R.id.intro_sign_up).setOnClickListener { findNavController().navigate(R.id.authRegisterFragment) }
    }
}
