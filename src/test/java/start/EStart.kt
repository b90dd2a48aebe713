package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.SavedStateHandle
import app.di.AppComponentHolder
import app.di.ModuleBindings
import com.evlemex.activities.MainWebViewActivity
import com.evlemex.backend.EBackend
import java.io.File
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import utils.LanguageUtils

/**
 * The E program's start (README, "Start"): with the stand-in E backend running, starts MainWebViewActivity
 * by its explicit intent, as the system starts an app's main screen, runs until idle, starts the screen
 * that it starts (once; other requests to the system are printed), saves a screenshot as target/e-start.png and prints the texts on screen. Asserts
 * nothing. `-De.login=email:password`: a stored login, signed in through the app's login use case first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EStart {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val backend = EBackend.start()
        try {
            System.getProperty("e.login")?.let(::logIn)
            val main = Robolectric.buildActivity(MainWebViewActivity::class.java, Intent(app, MainWebViewActivity::class.java))
                .setup().get()
            runUntilIdle()
            println("The web view was asked to load: ${shadowOf(main.webView).lastLoadedUrl}")
            var shown: Activity = main
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { intent ->
                val target = intent.component?.className
                if (target == null || shown !== main) {
                    println("MainWebViewActivity asked for ${target ?: intent.action} ${intent.extras}")
                    return@forEach
                }
                println("MainWebViewActivity started $target ${intent.extras}")
                @Suppress("UNCHECKED_CAST")
                shown = Robolectric.buildActivity(Class.forName(target) as Class<Activity>, intent).setup().get()
                runUntilIdle()
            }
            val view = shown.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/e-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot of ${shown.javaClass.name}: target/e-start.png")
            println("Texts on screen:")
            printTexts(view)
        } finally {
            backend.stop()
        }
    }

    private fun logIn(login: String) {
        val (email, password) = login.split(':', limit = 2)
        val component = AppComponentHolder.getComponent()
        val useCase = ModuleBindings(component, component.createFactory().build(), SavedStateHandle()).createLoginUseCase()
        val outcome = CompletableFuture<Any>()
        runBlocking {
            useCase(email, password, true, LanguageUtils.getAppLang(), null,
                { outcome.complete("logged in") }, { outcome.complete("a second factor is needed") }, { outcome.complete(it) })
        }
        println("Login of $email: ${outcome.get(15, TimeUnit.SECONDS)}")
    }

    /** Lets the main looper run, and real time pass for the work on other threads, a few seconds. */
    private fun runUntilIdle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
