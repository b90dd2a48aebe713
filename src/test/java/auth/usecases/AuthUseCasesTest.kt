/*
 * Exercises the login, two-factor, registration and recovery use cases as the app's dependency
 * component builds them, against an EBackend started for each test. Each use case reports through
 * callbacks. outcome turns the first callback into a value: the text success, the text
 * verification, or the error object. Tests compare that value directly or check it through
 * assertServerError. Stored tokens are read back with AccountStore and looked up in the backend's
 * tokens map to see which account they belong to.
 */
package auth.usecases

import accounts.TokenType
import android.accounts.AccountManager
import android.app.Application
import androidx.lifecycle.SavedStateHandle
import app.account.store.AccountStore
import app.auth.twofactor.TwoFactorViewModel
import app.di.AppComponent
import app.di.ModuleBindings
import app.login.listeners.LoginViewModel
import app.modules.AppModule
import app.recaptcha.domain.RecaptchaRepository
import app.recaptcha.domain.RecaptchaActionType
import app.recaptcha.domain.RecaptchaError
import app.recover.RecoverPasswordViewModel
import auth.register.ui.AuthRegisterViewModel
import com.evlemex.backend.EBackend
import common.ErrorMessage
import errors.NetworkError
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import mapping.NetworkErrorMapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import results.AuthError

/** The use cases as the app's component wires them, against the stand-in E backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthUseCasesTest {
    private lateinit var backend: EBackend
    private lateinit var component: AppComponent
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // A fresh backend and component for each test. stop runs after each test, whatever the
        // result.
        backend = EBackend.start()
        component = AppComponent(AppModule(app))
    }

    @After
    fun stop() = backend.stop()

    /**
     * Builds the provider map with an empty SavedStateHandle and takes the view model bound to the
     * class. A missing binding fails at the !! and a wrong type fails at cast.
     */
    private fun <T> viewModel(type: Class<T>): T = type.cast(
        ModuleBindings(component, component.createFactory().build(), SavedStateHandle()).getProviderMap()[type]!!.get()
    )

    /** Runs a use case and gives what its first callback reported: "success", "verification" or the error. */
    private fun outcome(call: suspend (success: () -> Unit, verification: () -> Unit, error: (AuthError) -> Unit) -> Unit): Any {
        // complete only takes the first value, so a later callback cannot change the outcome. get
        // waits up to 10 seconds, so a use case that reports nothing fails with a timeout instead
        // of hanging.
        val result = CompletableFuture<Any>()
        runBlocking { call({ result.complete("success") }, { result.complete("verification") }, { result.complete(it) }) }
        return result.get(10, TimeUnit.SECONDS)
    }

    private fun login(useCase: LoginUseCase, email: String, password: String, remember: Boolean = false, code: String? = null) =
        outcome { success, verification, error -> useCase(email, password, remember, "en", code, success, verification, error) }

    private fun storedToken() = AccountStore(app).getToken()

    /**
     * Checks that the error is an ApiError with this code, and that the mapper turns it into
     * exactly this text.
     */
    private fun assertServerError(code: Int, text: String, error: Any) {
        assertTrue(error is NetworkError.ApiError)
        assertEquals(code, (error as NetworkError).code)
        assertEquals(ErrorMessage.Text(text), NetworkErrorMapper.map(error, false))
    }

    @Test
    fun loginGetsARecaptchaTokenAfterTheFirstRefusalAndStoresTheToken() {
        val useCase = viewModel(LoginViewModel::class.java).loginUseCase
        assertEquals("success", login(useCase, "user@example.com", "secret12", remember = true))
        // The stored token must be one the backend issued, and the backend maps it back to the
        // login's email.
        val token = storedToken()!!
        assertEquals("user@example.com", backend.tokens[token])
        val manager = AccountManager.get(app)
        // With remember set, exactly one account of the store's type exists, and its token type is
        // REUSABLE.
        assertEquals(TokenType.REUSABLE.name,
            manager.getUserData(manager.getAccountsByType(AccountStore.ACCOUNT_TYPE).single(), AccountStore.TOKEN_TYPE_KEY))
    }

    @Test
    fun wrongPasswordIsTheServersErrorAndStoresNothing() {
        val useCase = viewModel(LoginViewModel::class.java).loginUseCase
        assertServerError(401, "Wrong email or password", login(useCase, "user@example.com", "wrong-password"))
        assertEquals(null, storedToken())
    }

    @Test
    fun aSecondFactorIsRequiredUntilTheRightCodeComes() {
        // This account needs a code, so the first login ends in the verification callback without
        // storing a token.
        assertEquals("verification", login(viewModel(LoginViewModel::class.java).loginUseCase, "otp@example.com", "secret12"))
        assertEquals(null, storedToken())

        // The two-factor screen's view model, made with the login's navigation arguments.
        val arguments = SavedStateHandle(mapOf("login" to "otp@example.com", "password" to "secret12"))
        val twoFactor = ModuleBindings(component, component.createFactory().build(), arguments)
            .getProviderMap()[TwoFactorViewModel::class.java]!!.get() as TwoFactorViewModel
        // The login and password are taken from the view model's saved state, which is how the
        // navigation arguments reach it.
        val login: String = twoFactor.savedStateHandle["login"]!!
        val password: String = twoFactor.savedStateHandle["password"]!!
        // A wrong code is refused with the server's message, and the same view model then succeeds
        // with the right one.
        assertServerError(401, "Wrong verification code", login(twoFactor.loginUseCase, login, password, code = "000000"))
        assertEquals("success", login(twoFactor.loginUseCase, login, password, code = "123456"))
        assertEquals("otp@example.com", backend.tokens[storedToken()])
    }

    @Test
    fun aLaterLoginOrRegistrationReplacesTheStoredToken() {
        assertEquals("success", login(viewModel(LoginViewModel::class.java).loginUseCase, "user@example.com", "secret12"))
        assertEquals("success", login(viewModel(LoginViewModel::class.java).loginUseCase, "otp@example.com", "secret12", code = "123456"))
        // Each success replaces the token, so the stored one belongs to the last account that
        // signed in or registered.
        assertEquals("otp@example.com", backend.tokens[storedToken()])
        assertEquals("success", register("new@example.com", "WELCOME"))
        assertEquals("new@example.com", backend.tokens[storedToken()])
    }

    @Test
    fun aRefusedRecaptchaTokenIsRetriedOnlyOnce() {
        var tokensAsked = 0
        val badRecaptcha = object : RecaptchaRepository {
            // Counts every token request and always hands back the same unusable token.
            override fun executeAction(type: RecaptchaActionType, onSuccess: suspend (String) -> Unit, onFailure: suspend (RecaptchaError) -> Unit) {
                tokensAsked++
                runBlocking { onSuccess("not-a-token") }
            }
        }
        val useCase = LoginUseCase(badRecaptcha, component.networkProvider.get(), component.accountProvider.get(), component.analyticsProvider.get())
        // The refusal is reported as WrongTokenError after a single token request, with no second
        // attempt.
        assertTrue(login(useCase, "user@example.com", "secret12") is NetworkError.WrongTokenError)
        assertEquals(1, tokensAsked)
    }

    /**
     * Registers with the fixed password secret12, which the login at the end of the registration
     * test reuses.
     */
    private fun register(email: String, promoCode: String) = outcome { success, _, error ->
        viewModel(AuthRegisterViewModel::class.java).registerNewUserUseCase.execute(email, "secret12", "en", promoCode, success, error)
    }

    @Test
    fun registrationStoresTheNewUsersTokenAndRefusesATakenEmailOrABadPromoCode() {
        assertServerError(409, "This email is already registered", register("user@example.com", ""))
        assertServerError(422, "Unknown promo code", register("new@example.com", "NOPE"))
        assertEquals(null, storedToken())
        assertEquals("success", register("new@example.com", "WELCOME"))
        assertEquals("new@example.com", backend.tokens[storedToken()])
        assertEquals("success", login(viewModel(LoginViewModel::class.java).loginUseCase, "new@example.com", "secret12"))
    }

    @Test
    fun recoveryKnowsOnlyRegisteredEmails() {
        val useCase = viewModel(RecoverPasswordViewModel::class.java).recoverUserPasswordUseCase
        // A known email succeeds, and an unknown one gets 404 with its message.
        assertEquals("success", outcome { success, _, error -> useCase.execute("user@example.com", "en", success, error) })
        assertServerError(404, "No account with this email",
            outcome { success, _, error -> useCase.execute("nobody@example.com", "en", success, error) })
    }

    @Test
    fun noAnswerIsAConnectionError() {
        backend.stop()
        val error = login(viewModel(LoginViewModel::class.java).loginUseCase, "user@example.com", "secret12")
        assertTrue(error is NetworkError.ConnectionError)
        // The connection error still maps to a non-empty message.
        assertFalse(NetworkErrorMapper.map(error as NetworkError, false).toText(app).isEmpty())
    }
}
