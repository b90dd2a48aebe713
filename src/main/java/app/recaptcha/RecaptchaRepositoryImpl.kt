/*
 * Runs reCAPTCHA actions (login, signup, password reset) and hands the token or an error to the
 * caller's callbacks, fetching the client on first use. executeAction uses the stored client if
 * there is one; otherwise it wraps its arguments in an ExecuteTask and passes them to
 * tryGetClient. On a successful fetch, tryGetClient stores the client, sets READY and replays the
 * task through executeAction. The client, retry counter and state are plain fields that both paths
 * read and write from coroutines on the IO dispatcher. Once the fetch retries run out, state
 * becomes CANCELED and the next call resets the counter and starts a new round.
 */
package app.recaptcha

import android.app.Application
import android.content.Context
import app.recaptcha.domain.RecaptchaRepository
import app.recaptcha.domain.RecaptchaActionType
import app.recaptcha.domain.RecaptchaState
import app.recaptcha.domain.RecaptchaError
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RecaptchaRepositoryImpl(
    private val context: Context
) : RecaptchaRepository {

    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the other coroutines launched
     * in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var client: RecaptchaClient? = null
    /**
     * Counts failed fetches in the current round; a successful fetch or a new round after CANCELED
     * sets it back to 0.
     */
    private var retryCount = 0
    private var state = RecaptchaState.LOADING
    private val retryDelayMillis = 2000L
    /**
     * With a limit of 4, a round makes up to 5 fetch attempts (retryCount 0 to 4) with four 2000
     * ms waits between them, about 8 s, before giving up.
     */
    private val maxRetries = 4

    override fun executeAction(
        type: RecaptchaActionType,
        onSuccess: suspend (String) -> Unit,
        onFailure: suspend (RecaptchaError) -> Unit
    ) {
        client?.let {
            scope.launch {

                /**
                 * State management
                 */
                when (state) {
                    // Polls every 500 ms by calling executeAction again until the state changes.
                    // This case arises when the CANCELED branch below has set LOADING while an old
                    // client is still stored.
                    RecaptchaState.LOADING -> {
                        delay(500)
                        executeAction(type, onSuccess, onFailure)
                        return@launch
                    }
                    RecaptchaState.READY -> Unit
                    // A client is stored but the last round failed, so this starts a new round and
                    // queues this action to run after it.
                    RecaptchaState.CANCELED -> {
                        retryCount = 0
                        state = RecaptchaState.LOADING
                        tryGetClient(
                            ExecuteTask(
                                type,
                                onSuccess,
                                onFailure
                            )
                        )
                        return@launch
                    }
                }

                val action = when (type) {
                    // The library has no predefined action for password reset, so a custom action
                    // label is used.
                    RecaptchaActionType.PASSWORD_RESET -> RecaptchaAction.custom("PASSWORD_RESET")
                    RecaptchaActionType.LOGIN -> RecaptchaAction.LOGIN
                    RecaptchaActionType.SIGNUP -> RecaptchaAction.SIGNUP
                }

                // The client is read again here, as it may have been replaced meanwhile
                val currentClient = client ?: return@launch
                // execute returns a Result; the token goes to the caller in a new coroutine, and
                // any failure becomes RecaptchaError.TOKEN.
                currentClient.execute(action).apply {
                    onSuccess {
                        scope.launch {
                            onSuccess(it)
                        }
                    }
                    exceptionOrNull()?.let {
                        onFailure(RecaptchaError.TOKEN)
                    }
                }
            }
            // Returning here stops a second client fetch below.
            return
        }
        // After every client fetch failed, a new call starts a fresh round of fetches.
        if (state == RecaptchaState.CANCELED) {
            retryCount = 0
            state = RecaptchaState.LOADING
        }
        tryGetClient(
            ExecuteTask(
                type,
                onSuccess,
                onFailure
            )
        )
    }

    /**
     * A null task only fetches and stores the client. Each failed attempt waits retryDelayMillis
     * and then launches another attempt.
     */
    private fun tryGetClient(task: ExecuteTask?) {
        scope.launch {
            val result = Recaptcha.getClient(context as Application, "YOUR_RECAPTCHA_SITE_KEY")
            result.onSuccess {
                retryCount = 0
                client = it
                state = RecaptchaState.READY
                task?.let {
                    executeAction(
                        task.type,
                        task.onSuccess,
                        task.onFailure
                    )
                }
            }
            result.exceptionOrNull()?.let {
                // Reaching the limit gives up for this round and reports CLIENT to the waiting
                // task.
                if (retryCount >= maxRetries) {
                    state = RecaptchaState.CANCELED
                    it.message
                    task?.onFailure?.invoke(RecaptchaError.CLIENT)
                } else {
                    delay(retryDelayMillis)
                    retryCount++
                    tryGetClient(task)
                    it.message
                }
            }
        }
    }

    /**
     * Holds executeAction's arguments so they can be replayed after the client arrives.
     */
    data class ExecuteTask(
        val type: RecaptchaActionType,
        val onSuccess: suspend (String) -> Unit,
        val onFailure: suspend (RecaptchaError) -> Unit
    )
}
