/*
 * Pages through words of the day in a ViewPager backed by WodFragmentAdapter, with WodViewModel
 * supplying the list through its wods LiveData. An optional starting word arrives as JSON in the
 * launch intent and is handed to the view model. Selecting the second page or the second-to-last
 * page asks the view model for more words, anchored at the date of the edge item. New lists are
 * applied only while the pager is idle; otherwise they are flagged as pending and re-applied on
 * the next scroll-state change. After each update the pager is moved back to the word that was
 * showing.
 */
package com.telritra.dict.lingoes.features.wod

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.data.entities.WordOfDay
import com.telritra.dict.lingoes.features.base.BaseServiceActivity
import com.telritra.dict.lingoes.util.date.DateFormatter
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Date

class WordOrDayActivity : BaseServiceActivity() {

    companion object {
        /**
         * Intent key for a JSON-encoded WordOfDay, parsed with Gson in onCreate.
         */
        const val EXTRA_WOD = "EXTRA_WOD"
    }

    private lateinit var wodAdapter: WodFragmentAdapter
    private val vm by viewModel<WodViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_or_day)
        // With this behaviour only the visible page's fragment reaches the resumed state.
        wodAdapter = WodFragmentAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        vm.wods.observe(this, Observer {
            showWod(it)
        })
        findViewById<ViewPager>(R.id.vp_wod).adapter = wodAdapter
        findViewById<ViewPager>(R.id.vp_wod).addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Fetch more words when nearing either end of the pager
                when (position) {
                    // Branches are checked in order, so with count 3 position 1 matches here and
                    // the count - 2 branch is never reached.
                    1 -> {
                        wodAdapter.getWordOfDay(0)?.date?.also {
                            vm.loadWods(it, loadNewer = false)
                        }
                    }
                    wodAdapter.count - 2 -> {
                        wodAdapter.getWordOfDay(wodAdapter.count - 1)?.date?.also {
                            vm.loadWods(it, loadOlder = false)
                        }
                    }
                    else -> Unit
                }

                // Falls back to the current date when the adapter has no word at this position.
                val wodDate = wodAdapter.getWordOfDay(position)?.date ?: Date()
                showTitle(wodDate, position == wodAdapter.count - 1)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // A pending list is re-applied on every state change, but showWod defers it again
                // until the state is idle.
                isVpIdle = state == ViewPager.SCROLL_STATE_IDLE
                if (hasPendingUpdate) {
                    vm.wods.value?.also(::showWod)
                }
            }
        })
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }

        // A missing extra or malformed JSON both give null rather than throwing.
        val initialWord = intent.getStringExtra(EXTRA_WOD)?.let {
            try {
                val type = object : TypeToken<WordOfDay>() {}.type
                Gson().fromJson<WordOfDay>(it, type)
            } catch (e: JsonParseException) {
                null
            }
        }
        vm.setInitialWord(initialWord)
    }

    private var hasPendingUpdate = false
    private var isVpIdle = true

    /**
     * Locks on the activity instance, so calls from the observer and the scroll listener run one
     * at a time.
     */
    @Synchronized
    private fun showWod(wordOfDays: List<WordOfDay>) {
        // Defer the update until the pager stops scrolling
        if (!isVpIdle) {
            hasPendingUpdate = true
            return
        }
        hasPendingUpdate = false
        val currentIndex = findViewById<ViewPager>(R.id.vp_wod).currentItem
        // The word is captured before the list is replaced, so its new position can be found
        // afterwards.
        val currentWord = wodAdapter.getWordOfDay(currentIndex)
        wodAdapter.setWods(wordOfDays)
        wodAdapter.notifyDataSetChanged()
        if (currentWord != null && wodAdapter.count > 0) {
            var newIndex = 0
            // If no item equals the old word, the loop ends with newIndex at the last page; for
            // example, count 5 gives 4.
            for (i in 0 until wodAdapter.count) {
                newIndex = i
                if (currentWord == wodAdapter.getWordOfDay(i)) {
                    break
                }
            }
            // The jump is posted 150 ms after notifyDataSetChanged, and smoothScroll false makes
            // it jump without animating.
            findViewById<ViewPager>(R.id.vp_wod).postDelayed({
                findViewById<ViewPager>(R.id.vp_wod).setCurrentItem(newIndex, false)
            }, 150L)
        }
    }

    private fun showTitle(wodDate: Date, hideNextBtn: Boolean) {
        findViewById<TextView>(R.id.tv_wod_title).text =
            SpannableStringBuilder(getString(R.string.all_word_of_day)).apply {
                // The span is set before the newline and date are appended, and its exclusive end
                // keeps the appended text at normal size.
                setSpan(
                    RelativeSizeSpan(1.4F),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                append("\n")
                append(DateFormatter.formatDate(wodDate))
            }

        // The back arrow is always shown at the start, and the forward arrow at the end is cleared
        // on the last page.
        findViewById<TextView>(R.id.tv_wod_title)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_baseline_arrow_back,
                0,
                if (hideNextBtn) 0 else R.drawable.ic_baseline_arrow_forward,
                0
            )
    }

}
