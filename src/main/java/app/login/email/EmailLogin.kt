package app.login.email

import androidx.lifecycle.ViewModel
import app.account.Account

/** A view model of the auth flow, over the stored account (the component binds it; no screen reads more of it). */
class EmailLogin(val account: Account) : ViewModel()
