/*
 * Shows a bottom sheet with a wheel picker over a list of strings and reports the chosen entry to
 * a listener. The caller sets the items, an optional preselected value and the listener before
 * showing. onCreateView first binds the views, which also fills the wheel, and then wires the
 * buttons, which depend on the fields that bindViews assigns.
 */
package com.telritra.dict.lingoes.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.ui.adapter.StringWheelAdapter;
import com.telritra.wheelview.WheelView;

import java.util.List;

public class SelectItemDialog extends BottomSheetDialogFragment {

    private List<String> items;
    private String selectedItem;
    private OnItemSelectedListener listener;

    private WheelView wheelView;
    private Button doneButton;
    private Button cancelButton;

    private void bindButtons() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is reported when there is no listener or the wheel position falls
                // outside the list; the sheet closes either way.
                if (listener != null) {
                    int selected = wheelView.getCurrentItem();
                    if (selected < items.size() && selected >= 0) {
                        String item = items.get(selected);
                        listener.onItemSelected(selected, item);
                    }
                }
                dismiss();
            }
        });
    }

    private void bindViews(View view) {
        wheelView = view.findViewById(R.id.wheel_picker);
        doneButton = view.findViewById(R.id.btn_done);
        cancelButton = view.findViewById(R.id.btn_cancel);

        // Wheel positions are indices into items, which is why the done button can look up the
        // value directly.
        wheelView.setViewAdapter(new StringWheelAdapter(getContext(), items));
        if (selectedItem != null && items != null) {
            // Preselects the first entry equal to selectedItem; if there is none, the wheel keeps
            // its default position.
            int selected = items.indexOf(selectedItem);
            if (selected != -1) {
                wheelView.setCurrentItem(selected);
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    /**
     * Receives the wheel position and the string at that position in items.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position, String item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_item, null);
        bindViews(view);
        bindButtons();
        return view;
    }

}
