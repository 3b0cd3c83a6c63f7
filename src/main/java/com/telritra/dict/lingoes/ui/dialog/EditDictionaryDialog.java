/*
 * Shows a dialog that edits the name and language of one DictionaryItem in place. The item comes
 * in through the constructor and is kept only in a field, so onCreate retains the fragment
 * instance to keep it across configuration changes. onCreateView builds the form from the
 * application's language list, fills it from the item and wires the buttons. The positive button
 * writes the values back into that same object and asks a DictionaryManagerActivity host to
 * refresh its list.
 */
package com.telritra.dict.lingoes.ui.dialog;

import android.annotation.SuppressLint;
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

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.ui.activity.DictionaryManagerActivity;

import java.util.List;

@SuppressLint("ValidFragment")
public class EditDictionaryDialog extends DialogFragment {

    private DictionaryItem dictionary;

    private EditText nameInput;
    private TextInputLayout nameLayout;
    private Spinner languageSpinner;
    private List<String> languages;

    /**
     * The dialog keeps this reference and changes the object directly, so every holder of the same
     * item sees the new name and language after a save.
     */
    public EditDictionaryDialog(DictionaryItem item) {
        this.dictionary = item;
    }

    /**
     * Copies the dialog window's current attributes and changes only the size, to full screen
     * width and content height; it needs getDialog() to exist, so it is called from onCreateView.
     */
    private void fitWindow() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getDialog().getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, and that
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        fitWindow();

        View view = inflater.inflate(R.layout.dialog_edit_dictionary, null);
        nameInput = view.findViewById(R.id.edt_dict_name);
        nameLayout = view.findViewById(R.id.layout_dictionary_name);
        languageSpinner = view.findViewById(R.id.spn_languages);

        languages = LingoesApplication.getInstance().getLanguageNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);

        nameInput.setText(dictionary.getName());
        // indexOf gives -1 when the stored language is not in the list; the spinner then keeps its
        // default first entry.
        int languageIndex = languages.indexOf(dictionary.getDictionaryLanguage());
        if (languageIndex >= 0 && languageIndex < languageSpinner.getCount()) {
            languageSpinner.setSelection(languageIndex);
        }

        Button btnNeg = view.findViewById(R.id.btn_dialog_negative);
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btnPos = view.findViewById(R.id.btn_dialog_positive);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                // An empty name shows an error on the input layout and returns early, so the
                // dialog stays open and the item is not changed.
                if (name.isEmpty()) {
                    nameLayout.setError(getString(R.string.error_name_empty));
                    return;
                }

                dictionary.setDictionaryName(name);
                // Spinner positions match indices into languages because the adapter was built
                // from that same list.
                dictionary.setDictionaryLanguage(languages.get(languageSpinner.getSelectedItemPosition()));
                if (getActivity() instanceof DictionaryManagerActivity) {
                    ((DictionaryManagerActivity) getActivity()).refreshAdapter();
                }
                dismiss();
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit after a failed save removes the error text and turns the error display
                // off again.
                if (nameLayout.isErrorEnabled()) {
                    nameLayout.setError(null);
                    nameLayout.setErrorEnabled(false);
                }
            }
        });

        return view;
    }
}
