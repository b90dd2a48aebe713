/*
 * Drives MainActivity's auth screens under Robolectric as a user would: each test launches the
 * host with an optional start-screen extra, types into fields, clicks, and then reads back the
 * error text, the navigation destination and the drawables. A fresh EBackend answers the requests,
 * so wrong passwords, a second factor or a taken email come from its replies. Requests finish off
 * the main thread, so steps that hit the network go through waitUntil, while checks made only in
 * the app are read right after a single idle. Success is shown by the activity finishing toward
 * MainWebViewActivity and by the stored token mapping to the expected email in backend.tokens.
 */
package com.evlemex.activities

import accounts.TokenType
import android.accounts.AccountManager
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.account.store.AccountStore
import com.evlemex.R
import com.evlemex.backend.EBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The auth screens in their host, as a user goes through them, against the stand-in E backend. */
@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {
    /**
     * Replaced before each test; its tokens map turns a stored token back into the email it was
     * issued for.
     */
    private lateinit var backend: EBackend
    /**
     * Set only by launch, so any helper that reads activity before launch throws Kotlin's
     * uninitialized-property exception.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a cached value, so each read goes back to the controller; the language test
     * compares two reads to notice a new activity.
     */
    private val activity get() = controller.get()

    @Before
    fun start() {
        backend = EBackend.start()
    }

    @After
    fun stop() = backend.stop()

    private fun launch(screen: String?) {
        val intent = Intent(app, MainActivity::class.java)
        // A null screen leaves the extra off, and the sign-up test then finds the intro's sign-up
        // button on the default screen.
        screen?.let { intent.putExtra(MainActivity.LAUNCH_SCREEN, it) }
        // setup() runs create, start, resume and visible; idle then drains whatever those steps
        // posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
    }

    /**
     * Runs every main-looper task due now without moving the clock, so delayed posts stay queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the requests (on other threads) and the screen's collectors run until [done]. */
    private fun waitUntil(done: () -> Boolean) {
        // With a 10 000 ms deadline and 20 ms sleeps, about 500 rounds pass before check throws
        // IllegalStateException("timed out").
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling before testing done delivers results posted from request threads, and testing
            // before the deadline check means a condition that already holds never times out.
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * click and type both idle afterwards, so validation done on the main thread is visible to the
     * very next assertion without waitUntil.
     */
    private fun click(id: Int) = view<View>(id).performClick().also { idle() }
    private fun type(id: Int, text: String) = view<EditText>(id).setText(text).also { idle() }
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Gives null whenever the error view is not VISIBLE, so a stale text on a hidden view never
     * counts as an error.
     */
    private fun error() = view<TextView>(R.id.error_text).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    private fun screen() = (activity.supportFragmentManager.findFragmentById(R.id.auth_nav_host) as NavHostFragment)
        .navController.currentDestination?.id
    /**
     * Robolectric records the resource a drawable was loaded from, so checkbox and eye states
     * compare as R.drawable ids.
     */
    private fun drawableOf(id: Int) = shadowOf(view<ImageView>(id).drawable).createdFromResId
    /**
     * The && short-circuits, so the next started intent is taken off the shadow's queue only once
     * the activity is finishing.
     */
    private fun leftForTheWebScreen() = activity.isFinishing &&
        shadowOf(activity).nextStartedActivity?.component?.className == MainWebViewActivity::class.java.name

    /**
     * No waiting here: callers read error() at once for local checks or use waitUntil for server
     * replies.
     */
    private fun logIn(email: String, password: String) {
        type(R.id.input_email, email)
        type(R.id.input_password, password)
        click(R.id.login_button)
    }

    @Test
    fun loginRefusesEmptyFieldsABadEmailAndAShortOrLongPassword() {
        launch("login")
        logIn("", "")
        // Checks run in this order; "user@" fails the email check, and the limits are 6 and 24, so
        // 5 characters and 25 characters are both refused.
        assertEquals("Please fill in all fields", error())
        logIn("user@", "secret12")
        assertEquals("Invalid email address", error())
        logIn("user@example.com", "12345")
        assertEquals("The password must have at least 6 characters", error())
        logIn("user@example.com", "x".repeat(25))
        assertEquals("The password must have at most 24 characters", error())
        assertEquals(R.id.authLoginFragment, screen())
    }

    @Test
    fun loginShowsTheServersErrorThenLeavesForTheWebScreen() {
        launch("login")
        logIn("user@example.com", "wrong-password")
        waitUntil { error() == "Wrong email or password" }
        // After a failed request the button is enabled again, otherwise the second logIn's click
        // would do nothing.
        assertTrue(view<View>(R.id.login_button).isEnabled)
        logIn("user@example.com", "secret12")
        waitUntil { leftForTheWebScreen() }
        assertEquals("user@example.com", backend.tokens[AccountStore(app).getToken()])
    }

    @Test
    fun passwordEyeShowsThePasswordAndRememberMeKeepsTheToken() {
        launch("login")
        val password = view<EditText>(R.id.input_password)
        click(R.id.password_eye)
        // The variation bits and the class bits are masked separately: the eye switches the
        // variation to visible and keeps the text class.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType and InputType.TYPE_MASK_VARIATION)
        assertEquals(InputType.TYPE_CLASS_TEXT, password.inputType and InputType.TYPE_MASK_CLASS)
        assertEquals(R.drawable.ic_visible, drawableOf(R.id.password_eye))
        click(R.id.password_eye)
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType and InputType.TYPE_MASK_VARIATION)

        assertEquals(R.drawable.ic_checkbox_empty, drawableOf(R.id.remember_check))
        // The row, not the check image, takes the tap that toggles remember-me.
        click(R.id.remember_row)
        assertEquals(R.drawable.ic_checkbox_checked, drawableOf(R.id.remember_check))
        logIn("user@example.com", "secret12")
        waitUntil { leftForTheWebScreen() }
        val manager = AccountManager.get(app)
        val account = manager.getAccountsByType(AccountStore.ACCOUNT_TYPE).single()
        // single() also asserts that exactly one account of this type exists; with remember-me on,
        // its token type is REUSABLE.
        assertEquals(TokenType.REUSABLE.name, manager.getUserData(account, AccountStore.TOKEN_TYPE_KEY))
    }

    @Test
    fun aSecondFactorIsAskedForAndChecked() {
        launch("login")
        logIn("otp@example.com", "secret12")
        waitUntil { screen() == R.id.authTwoFactorFragment }
        // An empty code is refused locally with the same message as empty login fields, before any
        // request.
        click(R.id.login_button)
        assertEquals("Please fill in all fields", error())
        type(R.id.input_code, "000000")
        click(R.id.login_button)
        waitUntil { error() == "Wrong verification code" }
        type(R.id.input_code, "123456")
        click(R.id.login_button)
        waitUntil { leftForTheWebScreen() }
        assertEquals("otp@example.com", backend.tokens[AccountStore(app).getToken()])
    }

    @Test
    fun signUpNeedsTheAgreementRefusesATakenEmailAndSignsIn() {
        launch(null)
        click(R.id.intro_sign_up)
        assertEquals(R.id.authRegisterFragment, screen())
        click(R.id.password_eye)
        assertEquals(InputType.TYPE_CLASS_TEXT, view<EditText>(R.id.input_password).inputType and InputType.TYPE_MASK_CLASS)
        type(R.id.input_email, "user@example.com")
        type(R.id.input_password, "secret12")
        click(R.id.sign_up_button)
        // Without the agreement the form is refused and the agreement box switches to its error
        // drawable.
        assertEquals("Please fill in all fields", error())
        assertEquals(R.drawable.ic_checkbox_error, drawableOf(R.id.agreement_check))
        click(R.id.agreement_check)
        assertEquals(R.drawable.ic_checkbox_checked, drawableOf(R.id.agreement_check))
        click(R.id.sign_up_button)
        waitUntil { error() == "This email is already registered" }
        type(R.id.input_email, "new@example.com")
        type(R.id.input_promo_code, "WELCOME")
        click(R.id.sign_up_button)
        waitUntil { leftForTheWebScreen() }
        assertEquals("new@example.com", backend.tokens[AccountStore(app).getToken()])
    }

    @Test
    fun recoveryRefusesAnUnknownEmailAndSendsTheInstructions() {
        launch("login")
        click(R.id.link_forgot_password)
        assertEquals(R.id.authPasswordRecoveryStepOneFragment, screen())
        type(R.id.input_email, "nobody@example.com")
        click(R.id.send_button)
        waitUntil { error() == "No account with this email" }
        type(R.id.input_email, "user@example.com")
        click(R.id.send_button)
        // After the instructions are sent the flow returns to login and shows the
        // auth_recovery_sent toast.
        waitUntil { screen() == R.id.authLoginFragment }
        assertEquals(app.getString(R.string.auth_recovery_sent), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesTheLanguageListAndAPickedLanguageShowsTheScreenInIt() {
        launch("login")
        val list = view<View>(R.id.lang_list)
        click(R.id.title_group)
        assertEquals(View.VISIBLE, list.visibility)
        activity.onBackPressed()
        // Polled rather than asserted at once, since the list is hidden after the back press is
        // handled.
        waitUntil { list.visibility == View.GONE }
        assertEquals(R.id.authLoginFragment, screen())

        click(R.id.title_group)
        // The second open has to wait until rows have been added to lang_list.
        waitUntil { activity.findViewById<View>(R.id.lang_list).let { it is android.view.ViewGroup && it.childCount > 0 } }
        // lang_list holds columns, each a ViewGroup of rows; they are flattened, and single()
        // demands exactly one row labelled "ES".
        val spanish = (list as android.view.ViewGroup).let { columns ->
            (0 until columns.childCount).flatMap { c -> (columns.getChildAt(c) as android.view.ViewGroup).let { col -> (0 until col.childCount).map(col::getChildAt) } }
        }.single { it.findViewById<TextView>(R.id.selected_language).text == "ES" }
        // Picking a language brings up a new activity, so the old reference is kept to wait for
        // the change.
        val before = activity
        spanish.performClick()
        waitUntil { activity !== before }
        assertEquals("Iniciar sesión", text(R.id.login_button))
        assertEquals("Español", text(R.id.selected_language))
        assertFalse(activity.isFinishing)
        assertNull(error())
    }
}
