package auth.register.ui

/** The component of the registration screen (it injects no members). */
interface AuthRegisterFragmentInjector
