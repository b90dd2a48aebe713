package ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.evlemex.activities.MainWebViewActivity

/**
 * The cabinet page's requests to the app: its file chooser (the system's picker; the activity gives the
 * picked files to the page) and its use of the camera or microphone (the user is asked for the permission;
 * the activity answers the page).
 */
class MainWebChromeClient(private val activity: MainWebViewActivity) : WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        val view = activity.webView ?: return false
        view.filePathCallback?.onReceiveValue(null)
        view.filePathCallback = filePathCallback
        return try {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(fileChooserParams.createIntent(), view.fileRequestCode)
            true
        } catch (e: ActivityNotFoundException) {
            view.filePathCallback = null
            false
        }
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        val permissions = request.resources.mapNotNull {
            when (it) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                else -> null
            }
        }
        if (permissions.isEmpty()) {
            request.deny()
            return
        }
        activity.pendingPermissionRequest = request
        activity.pendingPermissions = permissions.toTypedArray()
        activity.permissionLauncher.launch(permissions.first())
    }
}
