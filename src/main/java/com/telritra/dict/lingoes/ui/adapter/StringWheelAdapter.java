package com.telritra.dict.lingoes.ui.adapter;

import android.content.Context;

import com.telritra.dict.lingoes.R;
import com.telritra.wheelview.adapters.WheelTextAdapter;

import java.util.List;

/**
 * Wheel adapter showing a list of strings
 *
 */
public class StringWheelAdapter extends WheelTextAdapter {

    /**
     * The list is kept by reference, so later changes to the caller's list change what this
     * adapter returns.
     */
    private List<String> items;

    /**
     * Constructor
     *
     * @param context the current context
     * @param items   the items
     */
    public StringWheelAdapter(Context context, List<String> items) {
        super(context, R.layout.item_picker, 0);
        setItemTextResource(R.id.item_text);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Entries are trimmed only for display; the list itself is left as given.
        return items.get(index).trim();
    }

    @Override
    public int getItemsCount() {
        // A null list shows as an empty wheel.
        return items != null ? items.size() : 0;
    }
}
