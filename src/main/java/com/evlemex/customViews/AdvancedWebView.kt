package com.evlemex.customViews

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebView

/** The cabinet's web view: it holds the page's file-chooser callback until the chooser answers. */
class AdvancedWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /** The request code of the file chooser that the page opens. */
    val fileRequestCode = 51

    var uploadMessage: ValueCallback<Uri>? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null
}
