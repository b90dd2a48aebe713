package app.session

import androidx.lifecycle.ViewModel
import app.account.Account

/** A view model of the auth flow, over the stored account (the component binds it; no screen reads more of it). */
class SessionRepository(val account: Account) : ViewModel()
