/*
 * A card view that shows one word-of-the-day entry, lets the user step to the previous or next
 * day, plays the entry's podcast and pronunciation, and opens a detail screen. Day navigation is
 * handed to wordDayCallback while a progress overlay covers the card, and the overlay stays until
 * bindWord or dismissLoading hides it. bindWord fills every field and, when the podcast duration
 * is still unknown, asks the activity's podcast service to play the word. While attached, the view
 * listens to that service, and onUpdated and onWodUpdated keep the play icon, progress bar and
 * remaining time in step with the shown word.
 */
package com.telritra.dict.lingoes.ui.custom

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.webkit.URLUtil
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telritra.core.extensions.asHtml
import com.telritra.core.extensions.asString
import com.telritra.core.extensions.inflate
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.utils.extensions.asGeneralTime
import com.telritra.dict.lingoes.utils.extensions.asReadableDate
import com.telritra.dict.lingoes.utils.extensions.getString
import com.telritra.dict.lingoes.utils.extensions.getThemeColor
import com.telritra.dict.lingoes.utils.extensions.getTintedDrawable
import com.telritra.dict.lingoes.utils.extensions.isToday
import com.telritra.dict.lingoes.data.entities.WordDay
import com.telritra.dict.lingoes.data.entities.WordOfDay
import com.telritra.dict.lingoes.features.base.BaseActivity
import com.telritra.dict.lingoes.features.maindict.wod.navigation.NavDirection
import com.telritra.dict.lingoes.features.wod.WordOrDayActivity
import com.telritra.dict.lingoes.services.PodCastService

import kotlin.math.min

/**
 * The podcast and speech services are reached only when the context is a BaseActivity; with any
 * other context those clicks do nothing.
 */
class WordOfDayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), WordDayView, PodCastService.PlayerStateUpdateListener {
    /**
     * Holds the last WordOfDay given to bindWord and stays null until then, so the podcast and
     * pronounce clicks have nothing to act on before the first bind.
     */
    private var showingWord: WordOfDay? = null

    /**
     * Read once in init from the view's styled attributes and false by default; bindWodDetail uses
     * it to choose the full or compact layout.
     */
    private var isShowFullView = false

    override var wordDayCallback: WordDayCallback? = null

    /**
     * Invoked from onWodUpdated with the newer copy of the shown word.
     */
    var onWordUpdate: ((WordOfDay) -> (Unit))? = null

    init {
        inflate(R.layout.item_word_of_day, true)

        // The overlay is made visible before navigating and is hidden again only by bindWord or
        // dismissLoading.
        findViewById<ImageButton>(R.id.btn_next_day).setOnClickListener {
            findViewById<FrameLayout>(R.id.fl_word_of_day_progress).visibility = View.VISIBLE
            wordDayCallback?.navigate(NavDirection.NEXT)
        }
        findViewById<ImageButton>(R.id.btn_back_day).setOnClickListener {
            findViewById<FrameLayout>(R.id.fl_word_of_day_progress).visibility = View.VISIBLE
            wordDayCallback?.navigate(NavDirection.PREVIOUS)
        }
        // Plays or pauses only when the shown word has an http or https podcast URL; the listener
        // is registered here as well as in onAttachedToWindow.
        findViewById<TextView>(R.id.tv_word_pod_cast).setOnClickListener {
            val podCastUrl = showingWord?.podCastUrl
            if (podCastUrl != null && URLUtil.isNetworkUrl(podCastUrl)) {
                val podCastService = (context as? BaseActivity<*>)?.podCastService
                podCastService?.addListener(this)
                podCastService?.togglePlay(showingWord!!)
            }
        }
        findViewById<Button>(R.id.btn_look_up).setOnClickListener {
            val intent = Intent(context, WordOrDayActivity::class.java)
            // The bound word travels serialized under "EXTRA_WOD"; with nothing bound, the
            // activity starts without that extra.
            showingWord?.let { intent.putExtra("EXTRA_WOD", it.asString()) }
            context.startActivity(intent)
        }

        // Tints the look-up icon with the theme's appTextColor attribute.
        findViewById<Button>(R.id.btn_look_up).setCompoundDrawablesRelativeWithIntrinsicBounds(
            context.getTintedDrawable(R.drawable.ic_select_word, context.getThemeColor(R.attr.appTextColor)),
            null,
            null,
            null
        )

        findViewById<TextView>(R.id.tv_word_pronounce).setOnClickListener {
            (context as? BaseActivity<*>)?.textToSpeechService?.speakByUrl(showingWord?.pronounceUrl)
        }

        // attrs is null when the view is built from code, so the full view then stays off.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.WordOfDayView)
            isShowFullView = array.getBoolean(0, false)
            array.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? BaseActivity<*>)?.podCastService?.addListener(this)
    }

    /**
     * The listener is removed before super, so no player updates reach the view after it leaves
     * the window.
     */
    override fun onDetachedFromWindow() {
        (context as? BaseActivity<*>)?.podCastService?.removeListener(this)
        super.onDetachedFromWindow()
    }

    override fun dismissLoading() {
        findViewById<FrameLayout>(R.id.fl_word_of_day_progress).visibility = View.GONE
    }

    /**
     * Words that are not a WordOfDay are ignored and leave the current content as it is.
     */
    override fun bindWord(word: WordDay) {
        if (word !is WordOfDay) return
        showingWord = word

        findViewById<TextView>(R.id.tv_word_of_day).text = word.word
        findViewById<TextView>(R.id.tv_word_pronounce).text = word.pronounce.asHtml()
        findViewById<TextView>(R.id.tv_word_meaning).text = word.meaning.asHtml()

        // The progress bar and remaining-time label below copy this label's visibility, so an
        // entry without a network URL hides all three.
        findViewById<TextView>(R.id.tv_word_pod_cast).visibility =
            if (URLUtil.isNetworkUrl(word.podCastUrl)) VISIBLE else GONE

        //Pod cast
        findViewById<ProgressBar>(R.id.pb_podcast).visibility =
            if (findViewById<TextView>(R.id.tv_word_pod_cast).visibility == VISIBLE) VISIBLE else GONE

        findViewById<TextView>(R.id.tv_podcast_remain_time).visibility =
            if (findViewById<TextView>(R.id.tv_word_pod_cast).visibility == VISIBLE) VISIBLE else GONE

        findViewById<TextView>(R.id.tv_word_pod_cast).text = getString(R.string.wod_listen_pod_cast, word.word).asHtml()

        // Resets the icon to play so that state from the previous word is not carried over;
        // onUpdated switches it to pause if this URL is playing.
        findViewById<TextView>(R.id.tv_word_pod_cast).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_play_outline,
            0
        )


        findViewById<ProgressBar>(R.id.pb_podcast).progress = 0

        // Shows "--:--" until a duration is known.
        findViewById<TextView>(R.id.tv_podcast_remain_time).text = word.podCastDuration?.asGeneralTime() ?: "--:--"

        findViewById<TextView>(R.id.tv_current_day).run {
            text = word.date?.asReadableDate() ?: getString(R.string.all_today)
        }

        // Comparing with true treats a null result as not today, so the next button stays visible
        // in that case.
        findViewById<ImageButton>(R.id.btn_next_day).run {
            visibility = if (word.date.isToday() == true) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        findViewById<FrameLayout>(R.id.fl_word_of_day_progress).visibility = View.GONE
        bindWodDetail(word)

        // With no stored duration, readDuration registers this view and asks the service to play
        // the word; the time label is refreshed later through onUpdated or onWodUpdated.
        if (word.podCastDuration == null) {
            readDuration(word)
        }
    }

    /**
     * Updates for other URLs are ignored. Positions are in milliseconds: with duration 90000 and
     * position 30000 the bar shows 30000 of 90000, and 60 is passed to asGeneralTime. min keeps
     * progress from passing max.
     */
    override fun onUpdated(playingUrl: String, isPlaying: Boolean, currentPosition: Int, duration: Int) {
        if (playingUrl == showingWord?.podCastUrl) {
            findViewById<TextView>(R.id.tv_word_pod_cast).setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, if (isPlaying) R.drawable.ic_pause_outline else R.drawable.ic_play_outline, 0
            )
            findViewById<ProgressBar>(R.id.pb_podcast).max = duration
            findViewById<ProgressBar>(R.id.pb_podcast).progress = min(currentPosition, duration)
            findViewById<TextView>(R.id.tv_podcast_remain_time).text = ((duration - currentPosition) / 1000).asGeneralTime()
        }
    }

    /**
     * Acts only when the incoming word equals the shown one; it stores the new instance so its
     * podcast duration is what the label shows and what onWordUpdate receives.
     */
    override fun onWodUpdated(wod: WordOfDay) {
        if (wod == showingWord) {
            this.showingWord = wod
            findViewById<TextView>(R.id.tv_podcast_remain_time).text = showingWord?.podCastDuration?.asGeneralTime() ?: "--:--"
            onWordUpdate?.invoke(showingWord ?: return)
        }
    }

    private fun readDuration(wod: WordOfDay) {
        val podCastService = (context as? BaseActivity<*>)?.podCastService
        podCastService?.addListener(this)
        podCastService?.play(wod)
    }

    /**
     * The full view shows origin and examples and hides navigation and the look-up button; the
     * compact view does the reverse.
     */
    private fun bindWodDetail(word: WordOfDay) {
        findViewById<LinearLayout>(R.id.cl_wod_more_content).visibility = if (isShowFullView) VISIBLE else GONE
        findViewById<RelativeLayout>(R.id.rl_navigation).visibility = if (isShowFullView) GONE else VISIBLE
        findViewById<Button>(R.id.btn_look_up).visibility = if (isShowFullView) GONE else VISIBLE

        if (isShowFullView) {
            findViewById<TextView>(R.id.tv_wod_origin_title).visibility = if (word.origin != null) VISIBLE else GONE
            findViewById<TextView>(R.id.tv_wod_origin).visibility = if (word.origin != null) VISIBLE else GONE
            findViewById<TextView>(R.id.tv_wod_origin_title).text = getString(R.string.wod_origin, word.word).asHtml()
            findViewById<TextView>(R.id.tv_wod_origin).text = word.origin?.asHtml()

            // A new layout manager and adapter are set on every bind, even when the examples list
            // is empty and hidden.
            findViewById<TextView>(R.id.tv_wod_example).visibility = if (word.examples.isNotEmpty()) VISIBLE else GONE
            findViewById<RecyclerView>(R.id.rcv_wod_example).visibility = if (word.examples.isNotEmpty()) VISIBLE else GONE
            findViewById<TextView>(R.id.tv_wod_example).text = getString(R.string.wod_how_to_use, word.word).asHtml()
            findViewById<RecyclerView>(R.id.rcv_wod_example).layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.rcv_wod_example).adapter = WordExampleAdapter(word.examples)
        }
    }
}
