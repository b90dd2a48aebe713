package com.lorderex.broker.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of the web-view screen. */
public class AdvancedWebView extends WebView {
    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
