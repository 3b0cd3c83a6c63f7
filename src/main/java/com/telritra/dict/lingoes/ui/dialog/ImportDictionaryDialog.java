/*
 * Shows a dialog that confirms importing a dictionary file and hands the import to
 * DownloadDictionaryService. The caller sets the file path before showing. onCreateView reads the
 * dictionary id from the file, looks it up in LingoesDatabase2 for a catalogue entry and in
 * LingoesDatabase for an already imported item, and sets up the form from those results. A failure
 * while reading the id is stored and only reported in onResume, which shows an alert and closes
 * the dialog. The path is saved in instance state so a recreated dialog can read the file again.
 */
package com.telritra.dict.lingoes.ui.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.database.LingoesDatabase2;
import com.telritra.dict.lingoes.utils.extract.DictionaryUnpacker;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.LingoesObj;
import com.telritra.dict.lingoes.services.DownloadDictionaryService;

import java.io.File;
import java.io.InvalidObjectException;
import java.util.List;

@SuppressLint("ValidFragment")
public class ImportDictionaryDialog extends DialogFragment implements View.OnClickListener {

    private String filePath;
    private EditText nameInput;
    private TextInputLayout nameLayout;
    private Spinner languageSpinner;
    private TextView existingError;
    private Button negativeButton;
    private Button positiveButton;

    /**
     * Non-null when a dictionary with the same id is already in LingoesDatabase; it shows the
     * warning text and switches the button label.
     */
    private DictionaryItem existingItem = null;
    private String dictId;
    /**
     * Catalogue entry for dictId from LingoesDatabase2; when it is set, its name and languages are
     * used and the user cannot edit them.
     */
    private LingoesObj lingoesItem;
    private List<String> languages;
    private String suggestedName;
    /**
     * Holds any Throwable thrown while reading the dictionary id until onResume can report it.
     */
    private Throwable loadError = null;

    private void fitWindow() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getDialog().getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Builds a separate AlertDialog on the host activity, so it stays on screen after this dialog
     * is dismissed.
     */
    private void showError(int errorResId) {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(errorResId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Must be called before the dialog is shown, since onCreateView reads the file at this path.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onClick(View v) {

        // One listener serves both buttons; a click from any other view returns without
        // dismissing.
        if (v == positiveButton) {

            String name = nameInput.getText().toString();
            if (name.isEmpty()) {
                nameLayout.setError(getString(R.string.error_name_empty));
                return;
            }

            // For a catalogue entry only the path and id are sent; otherwise the typed name and
            // the language chosen in the spinner are added as well.
            Intent intent = new Intent(getContext(), DownloadDictionaryService.class);
            intent.putExtra("dictionary_file_path", filePath);
            if(lingoesItem!=null) {
                intent.putExtra("dict_id", lingoesItem.getDictId());

            }else{
                intent.putExtra("dict_id",dictId);
                intent.putExtra("dict_name", name);
                intent.putExtra("dictionary_language", languages.get(languageSpinner.getSelectedItemPosition()));
            }
            getContext().startService(intent);
        } else if (v != negativeButton) {
            return;
        }

        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment has lost the value set by setFilePath, so the path written in
        // onSaveInstanceState is read back; a path that is already set is kept.
        if (savedInstanceState != null && (filePath == null || filePath.isEmpty())) {
            filePath = savedInstanceState.getString("File_Path");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        fitWindow();

        View view = inflater.inflate(R.layout.dialog_import_dictionary, null, false);

        nameInput = (EditText) view.findViewById(R.id.edt_dict_name);
        nameLayout = (TextInputLayout) view.findViewById(R.id.layout_dictionary_name);
        languageSpinner = (Spinner) view.findViewById(R.id.spn_languages);
        existingError = (TextView) view.findViewById(R.id.tv_err_dict_exist);
        negativeButton = (Button) view.findViewById(R.id.btn_dialog_negative);
        positiveButton = (Button) view.findViewById(R.id.btn_dialog_positive);

        languages = LingoesApplication.getInstance().getLanguageNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);

        // Finds the first entry equal to english, ignoring case; for [German, English, French] the
        // loop stops at 1.
        int languageIndex = 0;
        for (String lang : languages) {
            if ("english".equalsIgnoreCase(lang)) {
                break;
            }
            languageIndex++;
        }
        languageSpinner.setSelection(languageIndex);

        // Reading may throw any Throwable, errors included, so everything is caught and kept in
        // loadError for onResume.
        try {
            dictId = DictionaryUnpacker.readDictId(new File(filePath));
            System.gc();
        } catch (Throwable throwable) {
            loadError = throwable;
        }

        lingoesItem = LingoesDatabase2.getInstance(getContext()).getDictById(dictId);

        // The already-imported check uses the same dictId; a match shows the warning, fills in the
        // stored name and relabels the button as a continue.
        existingItem = LingoesDatabase.getInstance(getActivity()).findItem(dictId);
        if (existingItem != null) {
            existingError.setVisibility(View.VISIBLE);
            nameInput.setText(existingItem.getName());
            positiveButton.setText(getString(R.string.continue_import));

        } else {
            existingError.setVisibility(View.GONE);
            positiveButton.setText(getString(R.string.import_dict));
        }

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        // A catalogue match replaces the earlier name with its own, and setKeyListener(null) makes
        // the field read-only; the language is shown as text and the spinner is hidden, matching
        // onClick, which sends no name or language in this case.
        if(lingoesItem!=null) {
            nameInput.setText(lingoesItem.getName());
            nameInput.setKeyListener(null);
            String dicLanguage=getString(R.string.dict_language)+" "+lingoesItem.getFromLanguage()+" => "+lingoesItem.getToLanguage();
            ((TextView)view.findViewById(R.id.tv_dict_language)).setText(dicLanguage);

            languageSpinner.setVisibility(View.GONE);
        }else{
            // suggest the file name without folder and extension
            int start = 0;
            int end   = 0;
            // For /sdcard/dicts/english.ld2 start is 14 and end is 21, giving english; with no dot
            // end is the full length; when the last dot comes before the last slash, as in
            // /a.b/file, end is not past start and the suggestion is empty.
            if (filePath.lastIndexOf("/") >= 0) {
                start = filePath.lastIndexOf("/") + 1;
            }
            if (filePath.lastIndexOf(".") >= 0) {
                end = filePath.lastIndexOf(".");
            } else {
                end = filePath.length();
            }
            if (start >= 0 && end >= 0 && end > start) {
                suggestedName = filePath.substring(start, end);
            } else {
                suggestedName = "";
            }
            // The name of an already imported item is preferred over the suggestion taken from the
            // file name.
            nameInput.setText(existingItem != null ? existingItem.getName() : suggestedName);

            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clears the empty-name error as soon as the text changes.
                    if (nameLayout.isErrorEnabled()) {
                        nameLayout.setError(null);
                        nameLayout.setErrorEnabled(false);
                    }
                }
            });

        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored error is reported once the dialog is running; InvalidObjectException gets the
        // wrong-format message, any other Throwable the load-failure message, and the dialog then
        // closes without importing.
        if (loadError != null) {
            showError(loadError instanceof InvalidObjectException ? R.string.error_wrong_file_format : R.string.err_load_file);
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("File_Path", filePath);
    }


}
