package com.evlemex.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The notice that the form is protected by reCAPTCHA. */
class RecaptchaLogoView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
