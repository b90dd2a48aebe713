package auth.register.ui

import androidx.lifecycle.ViewModel
import auth.usecases.RegisterNewUserUseCase

/** The registration screen's view model, over its use case (its screen's state comes with the screen). */
class AuthRegisterViewModel(val registerNewUserUseCase: RegisterNewUserUseCase) : ViewModel()
