/*
 * Shows the current app language as a tappable header and, under it, a grid of the other languages
 * in three columns in portrait or four in landscape. buildList fills the grid from a cold flow
 * that builds the columns on a background dispatcher and adds each one on the main thread. It then
 * refreshes the header's flag and name. Tapping the header runs onTitleClick, which either opens
 * the grid or calls hideList; each path turns the arrow and starts a view animation, and is
 * skipped while animating is true. Picking a language only notifies languageChangeListener, and
 * the grid is redrawn only when buildList runs again.
 */
package com.evlemex.customViews

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import animations.HideListAnimationListener
import animations.ShowListAnimationListener
import com.google.android.flexbox.FlexboxLayout
import com.evlemex.R
import com.lorderex.broker.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import listeners.OnLanguageChangeListener
import models.Language
import utils.LanguageUtils

class LanguagePickerFlexView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var languageChangeListener: OnLanguageChangeListener? = null

    /**
     * hideList and onTitleClick ignore a toggle while this is true; this class only reads it.
     */
    var animating: Boolean = false
    /**
     * In milliseconds; the arrow turns take 1.5 times this, which is 180 ms.
     */
    private val animationBaseDuration: Int = 120
    /**
     * Fetched once, on first use, through DefaultLanguagesSupplier; every later build reuses that
     * same list.
     */
    private val allLanguages by lazy(DefaultLanguagesSupplier)
    /**
     * Runs the column-building flow off the main thread; SupervisorJob keeps one failed build from
     * cancelling the scope for later builds.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Main-thread scope, used only to attach finished columns to langList.
     */
    private val columnsScope = CoroutineScope(Dispatchers.Main)
    private var buildJob: Job? = null
    /**
     * Read again on every access, so a build started after a rotation gets the new count.
     */
    private val columnsSize: Int
        get() = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 4 else 3

    private val titleFlag: ImageView
            by lazy { findViewById<ImageView>(R.id.country_flag) }
    private val titleLanguage: TextView
            by lazy { findViewById<TextView>(R.id.selected_language) }
    private val titleArrow: ImageView
            by lazy { findViewById<ImageView>(R.id.title_arrow) }
    internal val langList: FlexboxLayout
            by lazy { findViewById<FlexboxLayout>(R.id.lang_list) }

    /**
     * Cold flow, so each collect runs it again with the current orientation and language. The
     * other languages are dealt round-robin: index i goes to column i % columnsSize + 1. With 7
     * languages and 3 columns, column 1 holds indices 0, 3 and 6, column 2 holds 1 and 4, and
     * column 3 holds 2 and 5.
     */
    private val columnsFlow = flow<View> {
        val layoutInflater = LayoutInflater.from(context)
        // Read once, so every column of one build uses the same count even if the orientation
        // changes partway through.
        val columnsSize = columnsSize
        val currentLanguageCode = LanguageUtils.getAppLang()

        for (columnIndex in 1..columnsSize) {
            val columnView = LinearLayout(context)
            columnView.orientation = LinearLayout.VERTICAL
            val languageViews = allLanguages.filter { it.code != currentLanguageCode }

            for (languageIndex in languageViews.indices) {
                val language = languageViews[languageIndex]
                val columnForCurrentItem = languageIndex % columnsSize + 1

                if (columnForCurrentItem == columnIndex) {
                    // Inflated with attachToRoot false and then added explicitly, so the item gets
                    // its layout params from columnView.
                    layoutInflater.inflate(R.layout.item_country, columnView, false)
                            .apply {
                                // Each item keeps its own language; a click does nothing while no
                                // listener is set.
                                setOnClickListener { _ ->
                                    if (languageChangeListener != null) {
                                        languageChangeListener!!.onLanguageChange(language)
                                    }
                                }
                            }
                            .also { it.findViewById<ImageView>(R.id.country_flag).setImageDrawable(ContextCompat.getDrawable(context, language.flagRes)) }
                            .also { it.findViewById<TextView>(R.id.selected_language).text = language.label }
                            .let(columnView::addView)
                }
            }

            // Columns are emitted one at a time, so each finished column goes to the main thread
            // before the next one is built.
            emit(columnView)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.general_popup_header, this)

        // The attribute is read only when attributes are present. A value outside 0 to 2 leaves
        // the gravity set in the layout.
        attrs?.apply {
            val count = attributeCount
            if (count > 0) {
                // titleGravity: 0 = left, 1 = right, 2 = center (default)
                val titleLayoutGravity = getAttributeIntValue(
                    "http://schemas.android.com/apk/res-auto", "titleGravity", 2)
                val layoutParams = findViewById<LinearLayout>(R.id.title_group)
                    .layoutParams as LinearLayout.LayoutParams
                when (titleLayoutGravity) {
                    2 -> layoutParams.gravity = Gravity.CENTER
                    1 -> layoutParams.gravity = Gravity.END
                    0 -> layoutParams.gravity = Gravity.START
                }
            }
        }

        buildList()

        findViewById<View>(R.id.title_group).setOnClickListener { onTitleClick(this) }
    }

    fun buildList() {
        // Old columns are removed first, and an earlier build still adding its columns is cancelled;
        // otherwise a rebuild would append a second set next to the first.
        buildJob?.cancel()
        langList.removeAllViews()

        buildJob = scope.launch {
            columnsFlow.collect { child ->
                // A child of this build, so that cancelling the build drops the columns not yet added.
                columnsScope.launch(coroutineContext.job) {
                    child.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    langList.addView(child)
                }
            }
        }

        // If Language.find returns null for the current code, the header keeps its previous flag
        // and text.
        LanguageUtils.getAppLang()
            .let { Language.find(it, allLanguages) }
            ?.also { titleFlag.setImageDrawable(ContextCompat.getDrawable(context, it.flagRes)) }
            ?.also { titleLanguage.text = it.name }
    }

    fun hideList() {
        if (animating)
            return

        // Resetting to 180 and turning by another 180 means every hide ends at 360, which looks
        // the same as 0, whatever angle an earlier animation left behind.
        titleArrow.rotation = 180f
        titleArrow.animate()
            .rotationBy(180f)
            .setDuration((animationBaseDuration * 1.5).toInt().toLong())
            .start()
        // HideListAnimationListener is given this view and handles the animation's callbacks.
        AnimationUtils.loadAnimation(App.getContext(), R.anim.expande_bottom)
            .apply { setAnimationListener(HideListAnimationListener(this@LanguagePickerFlexView)) }
            .also { langList.startAnimation(it) }
    }

    fun isListVisible(): Boolean {
        return langList.visibility == View.VISIBLE
    }

    fun setOnLanguageChangeListener(listener: OnLanguageChangeListener?) {
        languageChangeListener = listener
    }

    /**
     * A named initializer for lazy, so it is called at most once.
     */
    private object DefaultLanguagesSupplier : () -> List<Language> {

        override fun invoke() = LanguageUtils.languages
    }

    private companion object {

        /**
         * A visible list is hidden; otherwise the list is shown, unless an animation is still
         * running.
         */
        private fun onTitleClick(view: LanguagePickerFlexView) {
            if (view.isListVisible()) {
                view.hideList()
            } else if (!view.animating) {
                // Made visible before the expand animation starts, so the animation has a view to
                // draw.
                view.langList.visibility = View.VISIBLE

                // Starts at 0 and turns to -180, the opposite of hideList's turn from 180 to 360.
                view.titleArrow.rotation = 0f
                view.titleArrow.animate()
                    .rotationBy(-180f)
                    .setDuration((view.animationBaseDuration * 1.5).toInt().toLong())
                    .start()

                AnimationUtils.loadAnimation(App.getContext(), R.anim.expande_top)
                    .apply { setAnimationListener(ShowListAnimationListener(view)) }
                    .let(view.langList::startAnimation)
            }
        }
    }
}
