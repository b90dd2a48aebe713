package app.login.listeners

/** The component of the login screen (it injects no members). */
interface AuthLoginFragmentInjector
