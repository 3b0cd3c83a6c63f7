/*
 * Shows a pageable list of dictionaries to download, with filters for source and target language,
 * text search and sort order. Each user choice is written into a DownloadDictViewModel property or
 * call, and the screen redraws by observing the view model's dictList and message LiveData.
 * Tapping a row acts on its DictState: it starts a download, or asks for confirmation before
 * cancelling a running download or removing an installed dictionary. The view model holds the "all
 * languages" choice as an empty string, while the buttons show the localized label; two extension
 * helpers convert between the two forms.
 */
package com.telritra.dict.lingoes.features.manager.download

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.telritra.core.utils.DialogHelper
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.listeners.PagingScrollListener
import com.telritra.dict.lingoes.utils.extensions.elevationOf
import com.telritra.dict.lingoes.utils.extensions.toVisibility
import com.telritra.dict.lingoes.data.entities.DictState
import com.telritra.dict.lingoes.data.entities.LingoesDictEntity
import com.telritra.dict.lingoes.features.base.BaseActivity
import com.telritra.dict.lingoes.models.AppConstants
import com.telritra.dict.lingoes.services.DownloadFileService
import com.telritra.dict.lingoes.ui.dialogs.SelectItemDialog
import kotlinx.android.synthetic.main.activity_download_dict.*
import org.koin.android.viewmodel.ext.android.viewModel

class DownloadDictActivity : BaseActivity() {

    private val vm by viewModel<DownloadDictViewModel>()
    /**
     * The localized "all languages" entry always comes first, followed by
     * AppConstants.supportedLanguages; it is lazy because getString needs the activity's
     * resources, which aren't ready when the property is constructed.
     */
    private val supportedLanguages by lazy {
        mutableListOf(getString(R.string.all_language))
                .apply {
                    addAll(AppConstants.supportedLanguages)
                }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_dict)
        initView()
        initListener()
        observeVm()
        vm.loadDicts()
    }

    private fun initView() {
        val adapter = DownloadDictAdapter()
        rcv_lingoes_dict.adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        rcv_lingoes_dict.layoutManager = layoutManager
        rcv_lingoes_dict.addOnScrollListener(
                object : PagingScrollListener(layoutManager) {
                    override fun onLoadMore(page: Int) {
                        // The page number is ignored; the next batch is requested from
                        // adapter.lastPosition(), so the offset follows how many rows the adapter
                        // already holds.
                        vm.loadDicts(adapter.lastPosition())
                    }
                }
        )
        rcv_lingoes_dict.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Recomputed on every scroll event, so the filter bar's elevation tracks
                        // whatever elevationOf() reports for the list's current scroll state.
                        layout_filter.elevation = recyclerView.elevationOf()
                    }
                }
        )
        (rcv_lingoes_dict.itemAnimator as? SimpleItemAnimator)
                ?.supportsChangeAnimations = false
        adapter.setOnItemClick { entity ->
            when (entity.dictState) {
                // A download starts at once with no confirmation, unlike cancel and remove below.
                DictState.NOT_INSTALLED -> DownloadFileService.start(this, entity)
                DictState.DOWNLOADING -> {
                    DialogHelper.showDialog(this) {
                        setMessage(getString(R.string.confirm_cancel_install_dictionary, entity.name))
                        setPositiveButton(R.string.ok) { dialog, _ ->
                            DownloadFileService.cancel(this@DownloadDictActivity, entity)
                            dialog.dismiss()
                        }
                        setNegativeButton(R.string.cancel, null)
                    }
                }
                DictState.INSTALLED -> {
                    DialogHelper.showDialog(this) {
                        setMessage(getString(R.string.confirm_remove_dictionary, entity.name))
                        // Removal goes through the view model, whose updated dictList then
                        // refreshes the adapter through observeVm.
                        setPositiveButton(R.string.ok) { _, _ -> vm.remove(entity) }
                        setNegativeButton(R.string.cancel, null)
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun observeVm() {
        vm.dictList.observe(this, Observer { list ->
            (rcv_lingoes_dict.adapter as? DownloadDictAdapter)?.setItems(list)
        })
        // Each emitted message opens its own dialog with only an OK button.
        vm.message.observe(this, Observer { message ->
            DialogHelper.showDialog(this) {
                setMessage(message)
                setPositiveButton(R.string.ok, null)
            }
        })
    }

    private fun openSelectItems(list: List<String>, currentItem: String?,
                                listener: (Int, String) -> Unit) {
        SelectItemDialog().apply {
            setItems(list)
            setCurrentItem(currentItem)
            setListener(listener)
            show(supportFragmentManager, "Select Item")
        }
    }

    private fun initListener() {
        btn_select_from_language.setOnClickListener {
            openSelectItems(
                    supportedLanguages,
                    vm.fromLanguage.toDisplayLanguage()
            ) { _, item ->
                btn_select_from_language.text = item
                // Picking the "all languages" label stores "" in the view model, through
                // toQueryLanguage.
                vm.fromLanguage = item.toQueryLanguage()
            }
        }

        btn_select_to_language.setOnClickListener {
            openSelectItems(
                    supportedLanguages,
                    vm.toLanguage.toDisplayLanguage()
            ) { _, item ->
                btn_select_to_language.text = item
                vm.toLanguage = item.toQueryLanguage()
            }
        }
        btn_switch_language.setOnClickListener {
            val fromLanguage = vm.fromLanguage
            vm.fromLanguage = vm.toLanguage
            vm.toLanguage = fromLanguage
            // The labels are rebuilt from the swapped values, so an empty value on either side
            // shows as "all languages" again.
            btn_select_from_language.text = vm.fromLanguage.toDisplayLanguage()
            btn_select_to_language.text = vm.toLanguage.toDisplayLanguage()
        }

        btn_search_dict.setOnClickListener {
            // GONE means the search field is hidden, so this tap opens it; otherwise the tap
            // closes it.
            val isSearching = edt_search.visibility == View.GONE
            edt_search.visibility = isSearching.toVisibility()
            if (isSearching) {
                showSoftKeyboard(edt_search)
                edt_search.requestFocus()
            } else {
                hideSoftKeyboard()
                // Clearing the text fires afterTextChanged with "", which resets the view model's
                // search.
                edt_search.setText("")
            }
        }

        edt_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reads the field rather than s and trims it, so a query of only spaces reaches
                // vm.search as "".
                val text = edt_search.text.toString().trim()
                vm.search(text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        btn_select_sort_type.setOnClickListener {
            val sortTypes = SortType.values()
            openSelectItems(
                    sortTypes.map { getString(it.toStringRes()) },
                    getString(vm.sortType.toStringRes())
            ) { _, item ->
                btn_select_sort_type.text = item
                // The chosen label is mapped back to its enum by comparing localized strings;
                // GRADE is the fallback if no label matches.
                val sortType = sortTypes.firstOrNull {
                    getString(it.toStringRes()) == item
                } ?: SortType.GRADE
                vm.sortType = sortType
            }
        }
        btn_back.setOnClickListener { finish() }
    }

    private fun String.toDisplayLanguage(): String {
        // Blank values, such as "" or "  ", display as the localized "all languages" label.
        return if (isBlank()) getString(R.string.all_language) else this
    }

    private fun String.toQueryLanguage(): String {
        // This only matches the exact localized label, so any other text passes through unchanged
        // as a language filter.
        return if (this == getString(R.string.all_language)) "" else this
    }

    private fun SortType.toStringRes(): Int {
        return when (this) {
            SortType.NAME -> R.string.name
            SortType.SIZE -> R.string.size
            SortType.TOTAL_WORD -> R.string.total_words
            SortType.GRADE -> R.string.grade
        }
    }

    private fun hideSoftKeyboard() {
        // Nothing happens if no view has focus, because the focused view's window token is needed
        // to hide the keyboard.
        val view = currentFocus
        if (view != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun showSoftKeyboard(view: View?) {
        // SHOW_IMPLICIT requests the keyboard without forcing it; a null view is passed through as
        // given.
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
