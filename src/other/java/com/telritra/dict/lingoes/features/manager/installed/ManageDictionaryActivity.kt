/*
 * Shows the dictionary list, where the user reorders entries by dragging, removes installed ones
 * after confirming, and imports new dictionary files. Import runs from the button through a
 * storage permission check and a file chooser. onActivityResult turns the chosen Uri into a path
 * and hands it to the view model. The view model answers through pendingInstall, which either
 * warns, opens a naming and language dialog, or starts ExtractLingoesService directly. The list
 * itself is refreshed from the dictionaries LiveData.
 */
package com.telritra.dict.lingoes.features.manager.installed

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.telritra.core.utils.DialogHelper
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.dragdrop.DragSwipeCallback
import com.telritra.dict.lingoes.utils.FileUriResolver
import com.telritra.dict.lingoes.utils.permission.PermissionRequester
import com.telritra.dict.lingoes.data.entities.DictState
import com.telritra.dict.lingoes.data.entities.LingoesDictEntity
import com.telritra.dict.lingoes.features.base.BaseActivity
import com.telritra.dict.lingoes.models.AppConstants
import com.telritra.dict.lingoes.services.ExtractLingoesService
import org.koin.androidx.viewmodel.ext.android.viewModel

class ManageDictionaryActivity : BaseActivity() {

    /**
     * Assigned in initView before the adapter is attached, and read only when a drag starts, so it
     * is set by the time startDragListener runs.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper

    private val vm: ManageDictionaryViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_dictionary)

        // The views come first because the dictionaries observer finds the adapter through the
        // RecyclerView; without an adapter the safe cast gives null and emitted items would be
        // dropped.
        initView()
        observeVm()

        // Called after the observers are registered so that the loaded list reaches the adapter.
        vm.loadDictionaries()
    }

    private fun initView() {
        /** back btn **/
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { onBackPressed() }

        /** import btn **/
        findViewById<Button>(R.id.btn_import).setOnClickListener {
            // There are three outcomes: granted opens the chooser, denied asks again with request
            // code 101, and denied forever shows a dialog whose positive button opens this app's
            // settings page.
            PermissionRequester.request(
                activity = this,
                permissions = AppConstants.PERMISSIONS_STORAGE,
                onGranted = { showFileChooser() },
                onDenied = { ActivityCompat.requestPermissions(this, AppConstants.PERMISSIONS_STORAGE, 101) },
                onDeniedForever = {
                    DialogHelper.show(this) {
                        setMessage(R.string.msg_require_storage_permission)
                        setPositiveButton(R.string.action_grant) { dialogInterface, _ ->
                            PermissionRequester.openAppSettings(this@ManageDictionaryActivity)
                            dialogInterface.dismiss()
                        }
                    }
                }
            )
        }

        /** installed dictionary list **/
        findViewById<RecyclerView>(R.id.rcv_install_dict).apply {
            layoutManager = LinearLayoutManager(this@ManageDictionaryActivity)

            val dictionaryAdapter = DictionaryAdapter().apply {
                // Only dictionaries in the INSTALLED state get the confirmation dialog, and any
                // other state ignores the remove tap; removal happens only on OK.
                onRemoveListener = { dict ->
                    if (dict.dictState == DictState.INSTALLED) {
                        DialogHelper.show(this@ManageDictionaryActivity) {
                            setMessage(getString(R.string.confirm_remove_dictionary, dict.name))
                            setPositiveButton(R.string.ok) { _, _ -> vm.removeDictionary(dict) }
                            setNegativeButton(R.string.cancel, null)
                        }
                    }
                }

                // Hands the touched row to the helper created below, so the helper controls the
                // drag.
                startDragListener = { holder -> itemTouchHelper.startDrag(holder) }

                // The adapter's current item order after the drop is passed to saveOrder, which
                // keeps the reordered list.
                onDragFinished = {
                    val dictAdapter = this@ManageDictionaryActivity.findViewById<RecyclerView>(R.id.rcv_install_dict).adapter as? DictionaryAdapter
                    dictAdapter?.currentItems()?.let { vm.saveOrder(it) }
                }
            }

            // The callback is given the adapter it reorders and is built with swipeEnabled =
            // false.
            itemTouchHelper = ItemTouchHelper(DragSwipeCallback(dictionaryAdapter, swipeEnabled = false))
            itemTouchHelper.attachToRecyclerView(this)

            adapter = dictionaryAdapter
        }
    }

    private fun observeVm() {
        vm.dictionaries().observe(this) {
            // Each emission replaces the adapter's items as a whole, then refresh redraws the
            // list.
            val dictAdapter = findViewById<RecyclerView>(R.id.rcv_install_dict).adapter as? DictionaryAdapter
            dictAdapter?.setItems(it)
            dictAdapter?.refresh()
        }

        /** Install service **/
        vm.pendingInstall().observe(this) { pendingAction ->
            val target = pendingAction.first
            // Anything other than NOT_INSTALLED gets a warning dialog and no extraction.
            if (target.dictState != DictState.NOT_INSTALLED) {
                DialogHelper.show(this) {
                    setTitle(R.string.warn)
                    setMessage(R.string.err_dict_not_installed)
                    setPositiveButton(R.string.ok, null)
                }
            } else {
                if (target.isFromUser) {
                    showImportDialog(target, pendingAction.second)  // ask user for install option
                } else {
                    // Dictionaries not marked as from the user skip the dialog and are extracted
                    // with their current name and languages.
                    ExtractLingoesService.extract(this, pendingAction.first, 0, pendingAction.second)
                }
            }
        }

        vm.importError().observe(this) { message ->
            DialogHelper.show(this) {
                setMessage(message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results for FILE_SELECT_CODE that carry an Intent are handled, and super
        // is still called for every result.
        if (resultCode == RESULT_OK && requestCode == FILE_SELECT_CODE && data != null) {
            val uri = data.data
            if (uri != null) {
                val dataPath = try {
                    FileUriResolver.resolve(this, uri)
                } catch (e: Exception) {
                    // Used only if the resolver throws; it takes the text after the first colon.
                    // For example, "/document/primary:Download/a.ld2" gives "Download/a.ld2",
                    // while a path with no colon gives null and leads to the error snackbar.
                    uri.path?.split(":")?.getOrNull(1)
                }

                if (dataPath != null) {
                    vm.importFile(dataPath)
                } else {
                    Snackbar.make(
                        findViewById<ConstraintLayout>(R.id.activity_content_view),
                        getString(R.string.err_select_file),
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * This functions shows a choose file dialog
     */
    private fun showFileChooser() {
        // Accepts any MIME type; CATEGORY_OPENABLE limits the choice to items whose content can be
        // opened as a stream.
        val intent = Intent("android.intent.action.GET_CONTENT").apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }

        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_ld2_file)), FILE_SELECT_CODE)
        } catch (e: ActivityNotFoundException) {
            Snackbar.make(
                findViewById<ConstraintLayout>(R.id.activity_content_view),
                getString(R.string.err_missing_file_manager),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    private fun showImportDialog(dict: LingoesDictEntity, dataPath: String) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.item_input_edt, null)
        val dialog = DialogHelper.show(this) {
            setView(dialogView)
            // The positive listener is left null here and replaced through getButton below, so a
            // click with an empty name leaves the dialog open.
            setPositiveButton(R.string.ok, null)
            setNegativeButton(R.string.cancel, null)
        }

        dialogView.findViewById<AppCompatEditText>(R.id.edt_dict_name).run {
            setText(dict.name)
            // Any error shown on the name field is cleared as soon as the text changes.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    dialogView.findViewById<AppCompatEditText>(R.id.edt_dict_name).error = null
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        // Spinner choices write straight into the entity, so the languages passed to extract are
        // whatever is selected when OK is pressed.
        dialogView.findViewById<AppCompatSpinner>(R.id.sp_from_language).setUpLanguagesSelector(dict.fromLanguage) { selectedLang ->
            dict.fromLanguage = selectedLang
        }

        dialogView.findViewById<AppCompatSpinner>(R.id.sp_to_language).setUpLanguagesSelector(dict.toLanguage) { selectedLang ->
            dict.toLanguage = selectedLang
        }

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(View.OnClickListener {
            val name = dialogView.findViewById<AppCompatEditText>(R.id.edt_dict_name).text.toString().trim()
            // A blank or whitespace-only name is ignored; otherwise the trimmed name is stored on
            // the entity before extraction starts.
            if (name.isNotEmpty()) {
                dict.name = name
                ExtractLingoesService.extract(this, dict, 0, dataPath)
                dialog.dismiss()
            }
        })
    }

    /**
     * Binds the spinner to AppConstants.supportedLanguages and reports the language at the chosen
     * position through callback.
     */
    private fun Spinner.setUpLanguagesSelector(selected: String?, callback: (String) -> Unit) {
        val languages = AppConstants.supportedLanguages

        adapter = ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, languages)
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                callback(languages[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // indexOf gives -1 for a missing or null language and 0 for the first entry; both are
        // skipped, which leaves the spinner on its first item.
        languages.indexOf(selected).takeIf { it > 0 }?.let { setSelection(it) }
    }

    companion object {
        /**
         * Request code for the file chooser, matched in onActivityResult.
         */
        const val FILE_SELECT_CODE = 200
    }
}
