// Stand-in for the E backend (the server of the com.evlemex classes, which can't be had): a small HTTP
// server on loopback that answers the auth API (login with a second factor, registration with promo
// codes, password recovery) from its own users, with the DTOs of core_network/data/dto. A request without
// a valid reCAPTCHA token (as the reCAPTCHA stand-in issues them) gets the wrong-token error (code 403).
// It also serves the cabinet pages that MainWebViewActivity opens (cabinetPage below).
// start() takes a free port and points the app's setting (ApiConfig.BACKEND_URL_SETTING) at it.
package com.evlemex.backend

import app.di.ApiConfig
import com.evlemex.core_network.data.dto.LoginErrorDto
import com.evlemex.core_network.data.dto.LoginSuccessDto
import com.evlemex.core_network.data.dto.PasswordRecoveryErrorDto
import com.evlemex.core_network.data.dto.PasswordRecoverySuccessDto
import com.evlemex.core_network.data.dto.RegistrationErrorDto
import com.evlemex.core_network.data.dto.RegistrationSuccessDto
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class EBackend private constructor(private val server: HttpServer) {

    class User(val email: String, val password: String, val twoFactorCode: String? = null)

    /** The users by email (lower case); registration adds to them. */
    val users = ConcurrentHashMap<String, User>()

    /** The tokens handed out at login and registration, with their users' emails. */
    val tokens = ConcurrentHashMap<String, String>()

    val promoCodes = setOf("WELCOME", "BONUS50")

    /** The files uploaded from the cabinet page, "name (size bytes)", by user email. */
    val uploads = ConcurrentHashMap<String, MutableList<String>>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    private val moshi = Moshi.Builder().build()

    init {
        listOf(User("user@example.com", "secret12"), User("otp@example.com", "secret12", "123456"))
            .forEach { users[it.email] = it }
        route("/api/login") { form ->
            val user = users[form["email"].orEmpty().lowercase()]
            val code = form["otp"]
            when {
                !hasRecaptchaToken(form) -> 403 to LoginErrorDto(403, "Wrong reCAPTCHA token")
                user == null || user.password != form["password"] -> 401 to LoginErrorDto(401, "Wrong email or password")
                user.twoFactorCode != null && code.isNullOrEmpty() ->
                    200 to LoginSuccessDto(200, "Verification required", null, true)
                user.twoFactorCode != null && code != user.twoFactorCode ->
                    401 to LoginErrorDto(401, "Wrong verification code")
                else -> 200 to LoginSuccessDto(200, "Logged in", newToken(user.email), false)
            }
        }
        server.createContext("/", ::cabinetPage)
        route("/api/register") { form ->
            val email = form["email"].orEmpty().lowercase()
            val promoCode = form["promo_code"]
            when {
                !hasRecaptchaToken(form) -> 403 to RegistrationErrorDto(403, "Wrong reCAPTCHA token")
                email.isEmpty() || form["password"].isNullOrEmpty() ->
                    422 to RegistrationErrorDto(422, "Email and password are required")
                users.containsKey(email) -> 409 to RegistrationErrorDto(409, "This email is already registered")
                promoCode != null && promoCode !in promoCodes -> 422 to RegistrationErrorDto(422, "Unknown promo code")
                else -> {
                    users[email] = User(email, form.getValue("password"))
                    201 to RegistrationSuccessDto(201, "Registered", newToken(email))
                }
            }
        }
        route("/api/password/recovery") { form ->
            val email = form["email"].orEmpty().lowercase()
            when {
                !hasRecaptchaToken(form) -> 403 to PasswordRecoveryErrorDto(403, "Wrong reCAPTCHA token")
                !users.containsKey(email) -> 404 to PasswordRecoveryErrorDto(404, "No account with this email")
                else -> 200 to PasswordRecoverySuccessDto(200, "Password recovery instructions were sent to $email")
            }
        }
    }

    fun stop() = server.stop(0)

    /**
     * The cabinet pages, `/{lang}/cabinet[/deposit-step-1]?token=T` (the user of the token; the session
     * cookies uuid, lang and zoom-width), `/{lang}/cabinet/try-demo` (a demo visitor) and the page's upload
     * form, `POST /{lang}/cabinet/upload?token=T` (a multipart `file`, then back to the cabinet). An unknown
     * token gets the login-required page (401), which ends the session cookies. Each page tells the app's
     * analytics bridge (window.AnalyticsWebInterface) that it was viewed.
     */
    private fun cabinetPage(exchange: HttpExchange) = exchange.use {
        val match = Regex("/(\\w\\w)/cabinet(/try-demo|/deposit-step-1|/upload)?/?").matchEntire(exchange.requestURI.path)
        if (match == null) {
            exchange.sendResponseHeaders(404, -1)
            return@use
        }
        val (lang, page) = match.destructured
        val token = query(exchange)["token"].orEmpty()
        val email = tokens[token]
        val cabinet = "/$lang/cabinet?token=$token"
        val (event, body) = when {
            page == "/try-demo" -> "try_demo" to "<h1>Demo account</h1><p>Trade with 10000 virtual dollars.</p>"
            email == null -> {
                listOf("uuid", "lang", "zoom-width").forEach {
                    exchange.responseHeaders.add("Set-Cookie", "$it=; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT")
                }
                sendPage(exchange, 401, "Log in", "<h1>Please log in</h1><p>Log in to see your cabinet.</p>")
                return@use
            }
            page == "/upload" && exchange.requestMethod == "POST" -> {
                readFile(exchange)?.let { uploads.getOrPut(email) { mutableListOf() } += it }
                exchange.responseHeaders.add("Location", cabinet)
                exchange.sendResponseHeaders(303, -1)
                return@use
            }
            page == "/deposit-step-1" -> "deposit_step_1" to
                "<h1>Deposit: step 1</h1><p>Account ${html(email)}</p><a href=\"$cabinet\">Cabinet</a>"
            else -> "cabinet_view" to "<h1>Cabinet</h1><p>Signed in as ${html(email)}</p>" +
                "<a href=\"/$lang/cabinet/deposit-step-1?token=$token\">Deposit</a>" +
                "<form method=\"post\" action=\"/$lang/cabinet/upload?token=$token\" enctype=\"multipart/form-data\">" +
                "<input type=\"file\" name=\"file\"><button type=\"submit\">Upload</button></form>" +
                "<ul>${uploads[email].orEmpty().joinToString("") { "<li>${html(it)}</li>" }}</ul>"
        }
        val uuid = email?.let { UUID.nameUUIDFromBytes(it.toByteArray()) } ?: UUID.randomUUID()
        listOf("uuid=$uuid", "lang=$lang", "zoom-width=1").forEach {
            exchange.responseHeaders.add("Set-Cookie", "$it; Path=/")
        }
        val params = "{\"lang\":\"$lang\"}"
        sendPage(exchange, 200, "Cabinet", body +
            "<script>if (window.AnalyticsWebInterface) AnalyticsWebInterface.logEvent(\"$event\", '$params')</script>")
    }

    private fun sendPage(exchange: HttpExchange, status: Int, title: String, body: String) {
        val page = "<!DOCTYPE html><html><head><title>$title</title></head><body>$body</body></html>".toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(status, page.size.toLong())
        exchange.responseBody.write(page)
    }

    private fun html(text: String) =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun query(exchange: HttpExchange) = decodeForm(exchange.requestURI.rawQuery.orEmpty())

    /** The `file` part of a multipart form: "name (size bytes)". */
    private fun readFile(exchange: HttpExchange): String? {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "") ?: return null
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        val part = body.split("--$boundary").firstOrNull { it.contains("name=\"file\"") } ?: return null
        val name = Regex("filename=\"([^\"]*)\"").find(part)?.groupValues?.get(1) ?: return null
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        return "$name (${content.length} bytes)"
    }

    private fun hasRecaptchaToken(form: Map<String, String>) =
        form["recaptcha_token"].orEmpty().matches(Regex("recaptcha:\\w+:.+"))

    private fun newToken(email: String) = UUID.randomUUID().toString().also { tokens[it] = email }

    /** Answers POSTs to [path] with the status and DTO that [answer] computes from the form fields. */
    private fun route(path: String, answer: (Map<String, String>) -> Pair<Int, Any>) {
        server.createContext(path) { exchange ->
            exchange.use {
                if (exchange.requestMethod != "POST") {
                    exchange.sendResponseHeaders(405, -1)
                    return@use
                }
                val (status, dto) = answer(readForm(exchange))
                val body = moshi.adapter<Any>(dto.javaClass).toJson(dto).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(status, body.size.toLong())
                exchange.responseBody.write(body)
            }
        }
    }

    private fun readForm(exchange: HttpExchange) = decodeForm(exchange.requestBody.readBytes().decodeToString())

    private fun decodeForm(text: String): Map<String, String> =
        text.split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    companion object {
        /** Starts the server on a free loopback port and points the app's backend setting at it. */
        fun start(): EBackend {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val backend = EBackend(server)
            server.start()
            System.setProperty(ApiConfig.BACKEND_URL_SETTING, backend.url)
            return backend
        }
    }
}
