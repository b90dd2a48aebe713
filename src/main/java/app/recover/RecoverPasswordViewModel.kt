package app.recover

import androidx.lifecycle.ViewModel
import auth.usecases.RecoverUserPasswordUseCase

/** The password-recovery screen's view model, over its use case (its screen's state comes with the screen). */
class RecoverPasswordViewModel(val recoverUserPasswordUseCase: RecoverUserPasswordUseCase) : ViewModel()
