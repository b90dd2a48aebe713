/*
 * Implements many unrelated callback interfaces in one class, and the constructor's type value
 * picks the branch each override runs. apply reads a Cursor, b parses one JSON object into a V2
 * value, and c returns a component chosen from the registrars. g runs work only when enabled is
 * true. onDeepLinking stores a found link in DeepLinkHolder. Because type is fixed at
 * construction, each instance behaves as one specific callback.
 */
package app.dispatch

import A0.O_2
import A0.u_2
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.util.Base64
import android.util.JsonReader
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import deeplink.DeepLinkHolder
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.ScheduledExecutorService
import org.json.JSONArray

/**
 * Shared implementation of several callback interfaces; [type] selects what each callback does.
 */
class SwitchHandler(val type: Int) :
    Q0.l_2.a_2,
    j1.j_2,
    t1.p_2.a_2,
    TextInputLayout.e_2,
    t3.f_2.a_2,
    W2.a_2.a_3,
    Continuation<Any?, Any?>,
    DeepLinkListener,
    N2.f_2 {
    /**
     * Ignores the exception for every type.
     */
    override fun a(e: Exception?) {}

    override fun apply(input: Any?): Any? {
        // The cast is unconditional, so any non-Cursor input throws ClassCastException.
        val cursor = input as Cursor
        return when (type) {
            7 -> {
                t1.p_2.f
                // Moves to the next row and reads column 0 as a Long; an exhausted cursor gives 0L
                // instead of null.
                if (cursor.moveToNext()) cursor.getLong(0) else 0L
            }
            // Moves the cursor as a side effect, returning true only if another row exists.
            8 -> cursor.moveToNext()
            else -> {
                t1.p_2.f
                // Checks the row count without moving the cursor: 3 rows gives true, 0 rows gives
                // false.
                cursor.count > 0
            }
        }
    }

    @Throws(IOException::class)
    override fun b(reader: JsonReader): Any? {
        when (type) {
            12 -> return reader.let { jsonReader ->
                W2.a_2.a
                var str: String? = null
                var str2: String? = null
                var str3: String? = null

                // beginObject must come before the name loop and endObject after it, or the reader
                // is left out of step with the stream.
                jsonReader.beginObject()

                while (jsonReader.hasNext()) {
                    when (jsonReader.nextName()) {
                        "libraryName" -> str = jsonReader.nextString() ?: throw NullPointerException("Null libraryName")
                        "arch" -> str3 = jsonReader.nextString() ?: throw NullPointerException("Null arch")
                        "buildId" -> str2 = jsonReader.nextString() ?: throw NullPointerException("Null buildId")
                        else -> jsonReader.skipValue()
                    }
                }

                jsonReader.endObject()

                // Missing names are added in the order arch, libraryName, buildId, so a JSON
                // object with only arch fails with "Missing required properties: libraryName
                // buildId".
                var missing = ""
                if (str3 == null) {
                    missing = " arch"
                }
                if (str == null) {
                    missing += " libraryName"
                }
                if (str2 == null) {
                    missing += " buildId"
                }
                if (missing.isNotEmpty()) {
                    throw IllegalStateException("Missing required properties:$missing")
                }

                // Arguments go in the order arch, libraryName, buildId, not the order of the JSON
                // keys.
                V2.d_2(str3, str, str2)
            }
            13 -> {
                // Type 13 leaves parsing entirely to W2.a_2.e.
                return W2.a_2.e(reader)
            }
            else -> return reader.let { jsonReader ->
                W2.a_2.a
                var str: String? = null
                // Nullable Longs keep an absent size or baseAddress distinct from a present 0.
                var l: Long? = null
                var l2: Long? = null
                var str2: String? = null

                jsonReader.beginObject()

                while (jsonReader.hasNext()) {
                    when (jsonReader.nextName()) {
                        "name" -> str = jsonReader.nextString() ?: throw NullPointerException("Null name")
                        "size" -> l = jsonReader.nextLong()
                        "uuid" -> {
                            // Flag 2 is Base64.NO_WRAP; the decoded bytes become a String using
                            // charset V2.F_2.a.
                            val bArr = Base64.decode(jsonReader.nextString(), 2)

                            str2 = String(bArr, V2.F_2.a)
                        }
                        "baseAddress" -> l2 = jsonReader.nextLong()
                        else -> jsonReader.skipValue()
                    }
                }

                jsonReader.endObject()

                // uuid is not checked, so it may stay null while the other three are required.
                var missing = ""
                if (l2 == null) {
                    missing = " baseAddress"
                }
                if (l == null) {
                    missing += " size"
                }
                if (str == null) {
                    missing += " name"
                }
                if (missing.isNotEmpty()) {
                    throw IllegalStateException("Missing required properties:$missing")
                }

                // Arguments go in the order baseAddress, size, name, uuid.
                V2.o_2(l2, l, str, str2)
            }
        }
    }

    override fun c(container: N2.x_2): Any? {
        return when (this.type) {
            // Type 0 ignores the container and returns the executor held in ExecutorsRegistrar.c.
            0 -> ExecutorsRegistrar.c.get() as ScheduledExecutorService
            1 -> TransportRegistrar.b(container)
            // Any type other than 0, 1 or 2 falls through to FirebaseSessionsRegistrar.b.
            2 -> FirebaseSessionsRegistrar.e(container)
            else -> FirebaseSessionsRegistrar.b(container)
        }
    }

    override fun e(context: Context): String {
        val applicationInfo = context.applicationInfo

        // ApplicationInfo.minSdkVersion exists only from API 24, so older devices and a null
        // applicationInfo both give an empty string.
        return if (applicationInfo != null && Build.VERSION.SDK_INT >= 24) applicationInfo.minSdkVersion.toString() else ""
    }

    /**
     * Types 2, 3 and the default branch do nothing when enabled is false.
     */
    override fun g(enabled: Boolean) {
        when (type) {
            1 -> {
                if (enabled) {
                    u_2.m = true
                } else {
                    u_2.a
                }
            }

            2 ->
                if (enabled) {
                    C0.a_2.a
                    // V0.a_2.b gates the work for the class, and any Throwable is passed to
                    // V0.a_2.a for that class instead of propagating.
                    if (!V0.a_2.b(C0.a_2::class.java)) {
                        try {
                            try {
                                // Exceptions from handing the task to the executor are caught
                                // here; the outer catch handles other Throwables.
                                u_2.c().execute(com.appsflyer.internal.p_2(1))
                            } catch (e: Exception) {
                                Q0.F_2.a
                                u_2.a
                            }
                        } catch (th: Throwable) {
                            V0.a_2.a(C0.a_2::class.java, th)
                        }
                    }
                }

            3 ->
                if (enabled) {
                    H0.h_2.a
                    if (!V0.a_2.b(H0.h_2::class.java)) {
                        try {
                            // The flag is set to true before H0.h_2.a() runs.
                            H0.h_2.b.set(true)
                            H0.h_2.a()
                        } catch (th: Throwable) {
                            V0.a_2.a(H0.h_2::class.java, th)
                        }
                    }
                }

            else ->
                if (enabled) {
                    u_2.a
                    // Reports are gathered only when O_2.c() is true and Q0.F_2.x() is false.
                    if (O_2.c() && !Q0.F_2.x()) {
                        val reportDir = S0.e_2.b()
                        val listFiles: Array<File> =
                            if (reportDir == null) {
                                arrayOf()
                            } else {
                                reportDir.listFiles(S0.d_2(1))
                            }

                        // Keep only reports that carry both a message and a timestamp.
                        val arrayList = ArrayList<W0.a_2>()
                        for (file in listFiles) {
                            val report = W0.a_2()
                            val name = file.name
                            report.a = name
                            val jsonObject = S0.e_2.e(name)
                            // When S0.e_2.e returns null, neither field is set and the file is
                            // dropped. A missing timestamp becomes 0L and still passes the check.
                            if (jsonObject != null) {
                                report.c = jsonObject.optLong("timestamp", 0L)
                                report.b = jsonObject.optString("error_message", null)
                            }
                            if (report.b != null && report.c != null) {
                                arrayList.add(report)
                            }
                        }

                        // N4.w_2.l runs with T0.b_2(1) before the cap, so any reordering it does
                        // decides which reports fall within the first 1000.
                        N4.w_2.l(arrayList, T0.b_2(1))

                        // At most 1000 reports are sent.
                        val jSONArray = JSONArray()
                        var i = 0
                        // For example, 1500 kept reports produce an array holding only indexes 0
                        // to 999.
                        while (i < arrayList.size && i < 1000) {
                            jSONArray.put(arrayList[i])
                            i++
                        }

                        // T0.c_2 receives the full list, not the capped array.
                        S0.e_2.f("error_reports", jSONArray, T0.c_2(1, arrayList))
                    }
                }
        }
    }

    override fun onDeepLinking(deepLinkResult: DeepLinkResult) {
        val status = deepLinkResult.status
        // Only FOUND stores a value; NOT_FOUND is ignored, and any other status only reads the
        // error.
        if (status == DeepLinkResult.Status.FOUND) {
            val deepLink = deepLinkResult.deepLink

            if (deepLink != null) {
                try {
                    val stringValue = deepLink.deepLinkValue

                    // deepLinkValue takes priority and the "link" string is the fallback; if both
                    // are null or empty, DeepLinkHolder keeps its previous value.
                    if (stringValue != null && stringValue.isNotEmpty()) {
                        DeepLinkHolder.value = stringValue
                    } else if (deepLink.getStringValue("link") != null && deepLink.getStringValue("link").isNotEmpty()) {
                        DeepLinkHolder.value = deepLink.getStringValue("link")
                    }
                } catch (e: Exception) {
                    e.message
                }
            }
        } else if (status != DeepLinkResult.Status.NOT_FOUND) {
            deepLinkResult.error.toString()
        }
    }

    override fun then(task: Task<Any?>): Any? {
        com.google.firebase.messaging.l_2.c
        // Returns -1 whatever the task's outcome.
        return -1
    }
}
