/*
 * Shows one word-of-the-day entry and lets the user step between days and hear pronunciations. The
 * day buttons show the progress overlay and pass a direction to wordDayCallback. bindWord later
 * fills the views from the loaded word and hides that overlay again. The last bound word is kept
 * so the pronunciation buttons can play its URLs through the text-to-speech service of a context
 * that implements ServiceHost.
 */
package com.telritra.dict.lingoes.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.URLUtil
import android.widget.FrameLayout

import com.telritra.core.extensions.loadView
import com.telritra.core.utils.LoadImageTask
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.data.entities.WordDay
import com.telritra.dict.lingoes.data.entities.WordOfTheDay
import com.telritra.dict.lingoes.utils.helper.DateHelper
import com.telritra.dict.lingoes.utils.helper.ResourceHelper
import com.telritra.dict.lingoes.features.base.ServiceHost
import com.telritra.dict.lingoes.features.maindict.wordday.model.DayDirection

import kotlinx.android.synthetic.main.item_word_of_the_day.view.*

class WordOfTheDayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    var wordDayCallback: WordDayCallback? = null
    // Kept so a later bindWord can cancel an image load still running for the previous word.
    private var loadImageTask: LoadImageTask? = null
    private var showingWord: WordOfTheDay? = null

    init {
        loadView(R.layout.item_word_of_the_day, true)
        btn_next_day.setOnClickListener {
            // The overlay stays visible until the next bindWord call hides it.
            fl_word_of_day_progress.visibility = View.VISIBLE
            wordDayCallback?.onChangeDay(DayDirection.NEXT)
        }
        btn_back_day.setOnClickListener {
            fl_word_of_day_progress.visibility = View.VISIBLE
            wordDayCallback?.onChangeDay(DayDirection.PREVIOUS)
        }
        btn_uk_pronunciation.setOnClickListener {
            val context = context

            // Playback happens only when the view's context implements ServiceHost; otherwise the
            // click does nothing.
            if (context is ServiceHost) {
                val ttsService = context.getTtsService()
                ttsService?.speakByUrl(showingWord?.uk_pronunciation_url)
            }
        }

        btn_us_pronunciation.setOnClickListener {
            val context = context

            if (context is ServiceHost) {
                val ttsService = context.getTtsService()
                ttsService?.speakByUrl(showingWord?.us_pronunciation_url)
            }
        }
    }

    fun bindWord(word: WordDay) {
        // Any entry that is not a WordOfTheDay is ignored, so the previous word and the progress
        // overlay stay as they were.
        val wordOfDay = word as? WordOfTheDay ?: return
        showingWord = wordOfDay
        fl_word_of_day_progress.visibility = View.GONE

        tv_word_of_day.text = wordOfDay.word
        tv_us_pronunciation.text = "/${wordOfDay.us_pronunciation}/"
        tv_uk_pronunciation.text = "/${wordOfDay.uk_pronunciation}/"
        tv_word_definition.text = wordOfDay.first_meaning

        // Date
        tv_current_day.text = wordOfDay.date?.let { DateHelper.formatDate(it) }
                ?: ResourceHelper.getString(R.string.all_today)
        // Next is hidden when the shown date is today, so the user cannot step past today.
        btn_next_day.visibility = if (DateHelper.isToday(wordOfDay.date))
            View.GONE else View.VISIBLE

        // Set image
        // Reset to the placeholder first so a word without randomImgUrl doesn't keep the previous
        // word's image.
        img_word_of_day.setImageResource(R.drawable.place_holder_word_of_day)
        // Cancels any load still running for the previous word before a load starts for this word.
        loadImageTask?.cancel(true)
        wordOfDay.randomImgUrl?.let {
            loadImageTask = LoadImageTask(
                    it,
                    img_word_of_day
            )
            loadImageTask?.execute()
        }

        // Each button is shown only for an http or https URL, so a null or empty URL hides it.
        btn_uk_pronunciation.visibility = if (URLUtil.isNetworkUrl(wordOfDay.uk_pronunciation_url))
            View.VISIBLE else View.GONE
        btn_us_pronunciation.visibility = if (URLUtil.isNetworkUrl(wordOfDay.us_pronunciation_url))
            View.VISIBLE else View.GONE
    }
}
