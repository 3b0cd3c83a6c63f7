/*
 * Shows the user's recent or favourite words, depending on an intent extra, and lets them search,
 * open definitions, pronounce, favourite, delete with undo, or clear the whole list. Every list
 * change goes through the view model, which the activity calls with search queries, and its words
 * LiveData refills the adapter and the empty-state warning. A definition fragment, found by its
 * tag, is stacked over the list. The toolbar's single text field acts as the title, the search box
 * or the current word. Back stack changes leave search mode and recompute which toolbar buttons
 * are visible.
 */
package com.telritra.dict.lingoes.features.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.telritra.core.utils.DialogHelper
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.helpers.DragSwipeCallback
import com.telritra.dict.lingoes.helpers.PagingScrollListener
import com.telritra.dict.lingoes.utils.KeyboardUtils
import com.telritra.dict.lingoes.data.entities.UserWordEntity
import com.telritra.dict.lingoes.features.base.BaseServiceActivity
import com.telritra.dict.lingoes.features.maindict.fragment.definition.WordMultiDefinitionFragment
import com.telritra.dict.lingoes.ui.adapters.UserWordAdapter
import com.telritra.dict.lingoes.ui.dialogs.TestPronunciationDialog
import org.koin.android.viewmodel.ext.android.viewModel

class UserWordActivity : BaseServiceActivity() {
    private val vm: UserWordViewModel by viewModel()

    /**
     * Read from the fragment manager on each access, so it stays correct after the back stack is
     * popped.
     */
    private val isDefinitionShown: Boolean
        get() = mWordDefinitionFragment != null

    private val appTitle: Int
        get() = if (isRecentWord) {
            R.string.your_recent
        } else {
            R.string.your_favorite
        }

    /**
     * Uses the same tag under which gotoWordDefinition adds the fragment; null once the fragment
     * has been popped.
     */
    private val mWordDefinitionFragment: WordMultiDefinitionFragment?
        get() = supportFragmentManager.findFragmentByTag(DEFINITION_TAG) as? WordMultiDefinitionFragment

    // Search mode is reflected by whether the word field is editable
    private var isSearching: Boolean
        get() = findViewById<AppCompatEditText>(R.id.edt_user_word).isEnabled
        set(value) {
            with(findViewById<AppCompatEditText>(R.id.edt_user_word)) {
                isEnabled = value
                isFocusable = value
                isFocusableInTouchMode = value

                // isEnabled is set before setText(""), so the text watcher's isEnabled check
                // passes and clearing the field also runs vm.search("").
                if (value) {
                    requestFocus()
                    setText("")

                    KeyboardUtils.showKeyboard(this@UserWordActivity, this)
                } else {
                    KeyboardUtils.hideKeyboard(this@UserWordActivity, this)

                    // While a definition is open, the field keeps the shown word instead of
                    // reverting to the title.
                    if (!isDefinitionShown) {
                        setText(appTitle)
                    }

                    // Restores the unfiltered list, because text set while the field is disabled
                    // never reaches the text watcher.
                    vm.search("")
                }
            }
        }

    /**
     * Defaults to false, which selects the favourites list.
     */
    private val isRecentWord: Boolean
        get() = intent.getBooleanExtra(EXTRA_IS_RECENT_WORD, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_word)

        initComponents()
        observeVm()

        // Runs after observeVm, so setRecent has already chosen which list this first empty-query
        // search reads.
        vm.search("")
    }

    private fun initComponents() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            title = ""
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_action_back)
        }

        // Both pushing and popping the definition end search mode and refresh the toolbar buttons.
        supportFragmentManager.addOnBackStackChangedListener {
            isSearching = false
            updateActionVisibility()
        }

        with(findViewById<AppCompatEditText>(R.id.edt_user_word)) {
            setText(appTitle)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    // Only text changes made while the field is enabled trigger a search, so text
                    // set while it is disabled does not.
                    if (isEnabled) {
                        vm.search(editable?.toString() ?: "")
                    }
                }
            })
            setOnFocusChangeListener { _, _ -> updateActionVisibility() }
        }

        val layoutManager = LinearLayoutManager(this@UserWordActivity)
        // Each load-more request calls search with no query argument, and the page number is
        // ignored.
        val mScrollListener = object : PagingScrollListener(layoutManager) {
            override fun onLoadMore(page: Int) {
                vm.search()
            }
        }

        findViewById<RecyclerView>(R.id.rcv_user_words).apply {
            this.layoutManager = layoutManager
            addOnScrollListener(mScrollListener)
        }

        val userWordAdapter = UserWordAdapter(object : UserWordAdapter.Listener {
            override fun onAction(action: UserWordAdapter.Action,
                                  item: UserWordEntity,
                                  position: Int) {
                when(action) {
                    UserWordAdapter.Action.SELECT -> gotoWordDefinition(item.word)
                    // Words without a source language are spoken as "English".
                    UserWordAdapter.Action.PRONOUNCE -> ttsService?.speakOut(item.word, item.fromLanguage ?: "English")
                    UserWordAdapter.Action.DELETE -> {
                        // The word is only deleted once the undo snackbar is dismissed
                        val mCallback = object : Snackbar.Callback() {
                            // This runs for every dismissal reason, including timeout and swipe,
                            // unless the undo action has removed the callback first.
                            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                vm.deleteWord(item)
                            }
                        }

                        val snackbar = Snackbar.make(findViewById<RecyclerView>(R.id.rcv_user_words),
                                    String.format(getString(R.string.msg_word_removed), item.word),
                                    Snackbar.LENGTH_LONG)
                        // Undo detaches the delete callback before putting the item back at its
                        // old position, so the later dismissal deletes nothing.
                        snackbar.setAction(R.string.all_undo) {
                                snackbar.removeCallback(mCallback)
                                (findViewById<RecyclerView>(R.id.rcv_user_words).adapter as? UserWordAdapter)?.restoreItem(item, position)
                            }
                            .addCallback(mCallback)
                            .show()
                    }
                }
            }
        })

        val swipeToDeleteCallback = DragSwipeCallback(userWordAdapter, false)

        ItemTouchHelper(swipeToDeleteCallback).attachToRecyclerView(findViewById<RecyclerView>(R.id.rcv_user_words))

        findViewById<RecyclerView>(R.id.rcv_user_words).adapter = userWordAdapter

        // Speaks the word currently shown in the definition, using its dictionary's source
        // language; when no TTS service is bound, a toast is shown instead.
        findViewById<ImageButton>(R.id.btn_speak).setOnClickListener {
            if (ttsService != null) {
                val curWord = mWordDefinitionFragment?.currentEntity
                if (curWord != null) {
                    ttsService?.speakOut(curWord.word, curWord.bindDictionary?.fromLanguage)
                }
            } else {
                Toast.makeText(this@UserWordActivity, getString(R.string.warn_text_to_speech_not_support), Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<ImageButton>(R.id.btn_add_favorite).setOnClickListener {
            // Does nothing while no definition is open; the favouriteWord observer then updates
            // the star icon.
            mWordDefinitionFragment?.currentEntity?.let { vm.addFavorite(it.word, it.bindDictionary?.fromLanguage) }
        }

        findViewById<ImageButton>(R.id.btn_test_pronunciation).setOnClickListener {
            mWordDefinitionFragment?.currentEntity?.let {e ->
                TestPronunciationDialog.newInstance(e).show(supportFragmentManager, "TestPronunciationDialog")
            }
        }

        findViewById<ImageButton>(R.id.btn_clear_user_word).setOnClickListener {
            // Nothing is cleared until the user confirms, and the warning text matches the list
            // type.
            DialogHelper.show(this@UserWordActivity, {
                setIcon(R.mipmap.ic_launcher)
                setTitle(R.string.app_name)
                setMessage(if (isRecentWord) R.string.warn_clear_history else R.string.warn_clear_favorite)
                setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                setPositiveButton(R.string.ok) { _, _ ->
                    vm.clearAll()
                }
            })
        }

        findViewById<ImageButton>(R.id.btn_search_user_word).setOnClickListener { isSearching = !isSearching }
    }

    private fun observeVm() {
        // Must come before any search so that queries target the recent or the favourite list.
        vm.setRecent(isRecentWord)

        vm.words.observe(this@UserWordActivity, Observer { words ->
            (findViewById<RecyclerView>(R.id.rcv_user_words).adapter as? UserWordAdapter)?.run {
                    // The whole list is redrawn on every emission.
                    updateWords(words)
                    notifyDataSetChanged()
                }

            findViewById<TextView>(R.id.tv_no_data_warning).visibility = if (words.isEmpty()) View.VISIBLE else View.GONE
            // When a search result arrives while the user is typing in the field and a definition
            // is open, the definition is popped so the results can be seen.
            if (findViewById<AppCompatEditText>(R.id.edt_user_word).hasFocus() && mWordDefinitionFragment != null) {
                supportFragmentManager.popBackStack()
            }
        })

        // The star is filled only when the emitted favourite is the word currently displayed; a
        // null or different word shows the outline.
        vm.favouriteWord.observe(this@UserWordActivity, Observer { word ->
            if (word != null && word.word == mWordDefinitionFragment?.currentWord) {
                findViewById<ImageButton>(R.id.btn_add_favorite).setImageResource(R.drawable.ic_star)
            } else {
                findViewById<ImageButton>(R.id.btn_add_favorite).setImageResource(R.drawable.ic_star_outline)
            }
        })
    }

    /**
     * The first call stacks a new definition fragment with a back stack entry, and later calls
     * reuse the existing fragment. In both cases the field is then enabled and filled with the
     * word, which sends that word through the text watcher to vm.search before updateWord is
     * called.
     */
    fun gotoWordDefinition(word: String) {
        if (mWordDefinitionFragment == null) {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.frame_user_word, WordMultiDefinitionFragment.newInstance(word), DEFINITION_TAG)
                    .addToBackStack(null)
                    .commit()
        } else {
            mWordDefinitionFragment?.showWord(word)
        }

        with (findViewById<AppCompatEditText>(R.id.edt_user_word)) {
            isEnabled = true
            setText(word)
        }

        vm.updateWord(word)
    }

    /**
     * The toolbar's up arrow behaves exactly like the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * An open definition is closed first, and only from the list does back leave the activity.
     */
    override fun onBackPressed() {
        if (mWordDefinitionFragment != null) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Speak, favourite and pronunciation test appear only for an open definition outside search
     * mode; search appears only on the list, and clear only on the list when not searching.
     */
    private fun updateActionVisibility() {
        findViewById<ImageButton>(R.id.btn_speak).visibility = if (isDefinitionShown && !isSearching) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.btn_add_favorite).visibility = if (isDefinitionShown && !isSearching) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.btn_test_pronunciation).visibility = if (isDefinitionShown && !isSearching) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.btn_search_user_word).visibility = if (!isDefinitionShown) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.btn_clear_user_word).visibility = if (isSearching || isDefinitionShown) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * Tag shared by the fragment lookup and gotoWordDefinition's replace call; the extra key
         * picks the recent list when true.
         */
        const val DEFINITION_TAG = "User_WordMultiDefinitionFragment"
        const val EXTRA_IS_RECENT_WORD = "is_recent_word"
    }
}
