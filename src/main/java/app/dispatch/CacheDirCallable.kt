/*
 * Returns the cache directory of the context held in u_2.i, throwing
 * UninitializedPropertyAccessException when that field is null.
 */
package app.dispatch

import A0.u_2
import java.io.File
import java.util.concurrent.Callable

class CacheDirCallable : Callable<File> {
    override fun call(): File {
        val context = u_2.i
            ?: throw UninitializedPropertyAccessException("lateinit property applicationContext has not been initialized")
        return context.cacheDir
    }
}
