/*
 * Shows the user's saved words, either favourites or recent lookups, as a paged list that can be
 * searched. loadWords fills the list: it runs when the view is created, when scrolling reaches the
 * end, and after typing pauses. Each query runs on the io scheduler, and its result is applied to
 * the adapter on the main thread. The database reports favourite changes back through
 * UserWordListener, so the list updates live. A deleted row leaves the list at once, but storage
 * changes only after its undo snackbar goes away.
 */
package com.telritra.dict.lingoes.ui.userword

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.database.UserWordDatabase
import com.telritra.dict.lingoes.lifecycle.EndlessRecyclerScrollListener
import com.telritra.dict.lingoes.lifecycle.UserWordListener
import com.telritra.dict.lingoes.models.UserWord
import com.telritra.dict.lingoes.ui.activity.UserWordActivity
import com.telritra.dict.lingoes.ui.adapter.UserWordAdapter
import com.telritra.dict.lingoes.utils.Analytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * Is both the database's change listener and the adapter's row action listener, so every list
 * change goes through this one object.
 */
class UserWordFragment : Fragment(), UserWordListener, UserWordAdapter.WordActionListener {
    enum class ListType {
        FAVOURITE, RECENT
    }

    private lateinit var dbHelper: UserWordDatabase
    private lateinit var adapter: UserWordAdapter
    private val searchSubject: PublishSubject<String> = PublishSubject.create()
    private var searchSubscription: Disposable? = null
    /**
     * Read on every load, delete and clear, so a change affects the next query; the default is
     * FAVOURITE.
     */
    private var listType: ListType = ListType.FAVOURITE
    /**
     * These getters look up the view on every access and throw if called when the fragment has no
     * view.
     */
    private val edt_input_word get() = view!!.findViewById<EditText>(R.id.edt_input_word)!!
    private val rcv_list_words get() = view!!.findViewById<RecyclerView>(R.id.rcv_list_words)!!
    private val layout_search_word get() = view!!.findViewById<View>(R.id.layout_search_word)!!
    private val tv_no_data_warning get() = view!!.findViewById<TextView>(R.id.tv_no_data_warning)!!
    fun setListType(listType: ListType) {
        this.listType = listType
    }

    /**
     * Only the favourites list reacts; a newly saved word is put at the top, at position 0.
     */
    override fun onWordSaved(word: UserWord) {
        if (listType === ListType.FAVOURITE) {
            adapter.insertWordAt(word.word, 0)
        }
    }

    /**
     * Removes by text, not by position, because the database reports only the word.
     */
    override fun onWordRemoved(word: String) {
        if (listType === ListType.FAVOURITE) {
            adapter.removeWord(word)
        }
    }

    /**
     * SELECT also hides the keyboard so the definition shown by the activity is not covered.
     */
    override fun onWordAction(action: UserWordAdapter.WordAction, word: String, position: Int) {
        if (action == UserWordAdapter.WordAction.DELETE) {
            removeWord(word, position)
        } else if (action == UserWordAdapter.WordAction.PRONOUNCE) {
            if (activity is UserWordActivity) {
                (activity as UserWordActivity).speak(word)
            }
        } else if (action == UserWordAdapter.WordAction.SELECT) {
            if (activity is UserWordActivity) {
                (activity as UserWordActivity).showDefinition(word)
            }
            Analytics.hideKeyboard(
                    activity, edt_input_word)
        }
    }

    private fun removeWord(word: String, position: Int) {
        // The row is removed from the adapter at once; position is kept so undo can put the word
        // back in the same slot.
        adapter.removeWordAt(position)
        val message = String.format(getString(R.string.msg_word_removed), word)
        val snackbar = Snackbar.make(
                rcv_list_words, message, Snackbar.LENGTH_LONG)
        // The word is only deleted from storage once the undo snackbar is gone
        val callback: Snackbar.Callback = object : Snackbar.Callback() {
            // Runs on any dismissal, such as a timeout, a swipe or a newer snackbar; storage is
            // chosen by the current listType.
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                if (listType === ListType.RECENT) {
                    dbHelper.removeRecentWord(word)
                } else {
                    dbHelper.removeFavoriteWord(word)
                }
            }
        }
        // Undo re-inserts the row at its old index. If other rows changed since, that index may
        // now point elsewhere.
        snackbar.setAction(R.string.all_undo) {
            adapter.insertWordAt(word, position)
            // Removing the callback here, before the snackbar dismisses itself after the action
            // click, keeps onDismissed from deleting the word.
            snackbar.removeCallback(callback)
        }
        snackbar.addCallback(callback)
        snackbar.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_word_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One shared database instance; this fragment registers as its listener below.
        dbHelper = UserWordDatabase.getInstance(context)
        val layoutManager = LinearLayoutManager(context)
        val listener: EndlessRecyclerScrollListener = object : EndlessRecyclerScrollListener(layoutManager) {
            // currentPage is not used; loadWords takes its offset from the adapter's item count
            // instead.
            override fun onLoadMore(currentPage: Int) {
                loadWords(false)
            }
        }
        rcv_list_words.layoutManager = layoutManager
        rcv_list_words.addOnScrollListener(listener)
        adapter = UserWordAdapter(this)
        rcv_list_words.adapter = adapter
        // Registered here and cleared in onDestroyView, so callbacks come only while the view
        // exists.
        dbHelper.setListener(this)
        loadWords(false)
        edt_input_word.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit pushes the full text; the debounced stream below decides when to
                // reload.
                searchSubject.onNext(s.toString())
            }
        })
        // After 200 ms without typing, only the last text causes a reload. The emitted string is
        // ignored, because loadWords reads the EditText itself. The main-thread switch is needed
        // because debounce emits on a background scheduler and loadWords touches views. After an
        // error, onErrorReturn emits one value, which triggers a single reset load, and the stream
        // then completes.
        searchSubscription = searchSubject
                .debounce(200, TimeUnit.MILLISECONDS)
                .onErrorReturn(ErrorIgnoringMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { loadWords(true) }, ErrorLogger())
    }

    /**
     * 忽略错误的异常
     */
    private class ErrorIgnoringMapper : Function<Throwable, String?> {
        @Throws(Exception::class)
        override fun apply(ignored: Throwable): String {
            return ""
        }
    }

    /**
     * 打印异常消息
     */
    private class ErrorLogger : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            // Errors that reach the subscriber are only printed.
            e.printStackTrace()
        }
    }

    fun toggleSearch() {
        // Hiding the bar clears the text, and the TextWatcher then triggers a reset load with no
        // filter, so the full list comes back.
        if (layout_search_word.visibility != View.GONE) {
            edt_input_word.setText("")
            Analytics.hideKeyboard(
                    activity, edt_input_word)
            layout_search_word.visibility = View.GONE
        } else {
            layout_search_word.visibility = View.VISIBLE
            edt_input_word.requestFocus()
            Analytics.showKeyboard(
                    context, edt_input_word)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both are released so neither database callbacks nor search reloads reach the view
        // getters after the view is gone.
        dbHelper.setListener(null)
        searchSubscription?.dispose()
    }

    /**
     * With reset=false the query continues after the rows already shown: with 20 rows loaded,
     * offset is 20 and results are appended. With reset=true the offset is 0, and the adapter is
     * cleared once the results arrive.
     */
    private fun loadWords(reset: Boolean) {
        // Read on the main thread, before the query runs in the background.
        var offset = 0
        if (!reset) {
            offset = adapter.itemCount
        }
        // The trimmed text is the filter; blank input gives an empty key.
        val searchKey = edt_input_word.text.trim().toString()
        // The table is chosen by listType when the query runs on the io thread, not when it was
        // created.
        val observable: Single<List<String>> = Single.fromCallable(Callable {
            if (listType === ListType.RECENT) {
                dbHelper.getRecentWords(searchKey, offset)
            } else dbHelper.getFavoriteWords(searchKey, offset)
        })
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableSingleObserver<List<String>>() {
                    override fun onSuccess(words: List<String>) {
                        // Any exception from updating the adapter or views is dropped. For
                        // example, tv_no_data_warning throws if the view was destroyed before the
                        // result arrived.
                        try {
                            if (reset) {
                                adapter.clearWords()
                            }
                            adapter.addWords(words)
                            adapter.notifyDataSetChanged()
                            // The empty-state warning depends on the total item count, not on this
                            // page alone.
                            tv_no_data_warning.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
                        } catch (e: Exception) {
                            //do nothing
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
    }

    private fun clearStoredWords() {
        // Yields the database's success flag, and false if listType matches neither branch.
        val observable: Single<Boolean> = Single.fromCallable(Callable {
            if (listType === ListType.FAVOURITE) {
                return@Callable UserWordDatabase.getInstance(context).clearFavoriteWords()
            } else if (listType === ListType.RECENT) {
                return@Callable UserWordDatabase.getInstance(context).clearRecentWords()
            }
            false
        })
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : DisposableSingleObserver<Boolean>() {
            override fun onSuccess(result: Boolean) {
                // On success, only the local list is emptied and the warning shown; on failure, a
                // dialog reports the error.
                if (result) {
                    adapter.clearWords()
                    tv_no_data_warning.visibility = View.VISIBLE
                } else {
                    AlertDialog.Builder(context!!).setMessage(R.string.error_delete_data_fail)
                            .setPositiveButton(R.string.ok, null).show()
                }
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }
        })
    }

    fun showClearDialog() {
        // The dialog appears only when rows are shown. Its message depends on the list type, and
        // confirming starts the background clear.
        if (adapter.itemCount > 0) {
            AlertDialog.Builder(context!!).setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage(if (listType === ListType.FAVOURITE) R.string.warn_clear_favorite else R.string.warn_clear_history)
                    .setNegativeButton(R.string.cancel, DismissClickListener())
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        clearStoredWords()
                        dialog.dismiss()
                    }
                    .show()
        }
    }

    /**
     * The cancel button only closes the dialog and changes no data.
     */
    private class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, button: Int) {
            dialog.dismiss()
        }
    }


}
