/*
 * Builds a POST GraphRequest to the staging-resources path, with the image in a one-entry Bundle
 * under the "file" key. A file Uri is opened as a read-only descriptor and a content Uri is passed
 * as is. Any other scheme throws InvalidUriException.
 */
package app.upload

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import app.dispatch.AccessToken
import app.dispatch.GraphRequest
import app.dispatch.HttpMethod
import app.dispatch.InvalidUriException
import app.support.RequestCallback
import java.io.File
import java.io.FileNotFoundException

object StagingResourceUploader {

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun buildStagingRequest(
        accessToken: AccessToken?,
        imageUri: Uri,
        callback: RequestCallback?
    ): GraphRequest {
        val uriPath = imageUri.path
        // Scheme checks ignore case. A file Uri with a null path fails both checks and reaches the
        // throw.
        if ("file".equals(imageUri.scheme, ignoreCase = true) && uriPath != null) {
            val imageFile = File(uriPath)
            // A missing file makes open throw FileNotFoundException, which the @Throws annotation
            // declares to Java callers.
            val descriptor = ParcelFileDescriptor.open(
                imageFile,
                ParcelFileDescriptor.MODE_READ_ONLY
            )
            val resource = GraphRequest.ParcelableResource(descriptor)
            val parameters = Bundle(1)
            parameters.putParcelable(StagingParam, resource)
            return GraphRequest(
                accessToken,
                FileMode,
                parameters,
                HttpMethod.POST,
                callback
            )
        } else if ("content".equals(imageUri.scheme, ignoreCase = true)) {
            // A content Uri is not opened here; the Uri itself becomes the resource.
            val resource = GraphRequest.ParcelableResource(imageUri)
            val parameters = Bundle(1)
            parameters.putParcelable(StagingParam, resource)
            return GraphRequest(
                accessToken,
                FileMode,
                parameters,
                HttpMethod.POST,
                callback
            )
        } else {
            throw InvalidUriException("The image Uri must be either a file:// or content:// Uri")
        }
    }

    private const val FileMode = "me/staging_resources"
    private const val StagingParam = "file"
}
