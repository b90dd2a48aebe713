package core

/** A screen that may handle Back itself; true when it did. */
interface OnBackPressedHandler {
    fun onBackPressed(): Boolean
}
