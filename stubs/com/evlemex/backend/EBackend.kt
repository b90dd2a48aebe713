// Stand-in for the E backend (the server of the com.evlemex classes, which can't be had): a small HTTP
// server on loopback that answers the auth API (login with a second factor, registration with promo
// codes, password recovery) from its own users, with the DTOs of core_network/data/dto. A request without
// a valid reCAPTCHA token (as the reCAPTCHA stand-in issues them) gets the wrong-token error (code 403).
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

    private fun readForm(exchange: HttpExchange): Map<String, String> =
        exchange.requestBody.readBytes().decodeToString().split('&').filter { it.isNotEmpty() }.associate {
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
