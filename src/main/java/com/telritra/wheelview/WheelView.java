/*
 * Shows a WheelTextAdapter's rows in a ListView and marks the current item with a light gray
 * background. The inner BaseAdapter asks the WheelTextAdapter for the count and the row views; a
 * tap or setCurrentItem stores the index, rebinds the rows and scrolls to it.
 */
package com.telritra.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telritra.wheelview.adapters.WheelTextAdapter;

/**
 * A vertical list picker: tapping a row makes it the current item, which is shown highlighted.
 */
public class WheelView extends ListView {

    private WheelTextAdapter viewAdapter;
    /**
     * Starts at 0, so the first row is highlighted before any selection.
     */
    private int currentItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentItem(position);
            }
        });
    }

    /**
     * Must run before setCurrentItem, which casts the list's adapter to BaseAdapter.
     */
    public void setViewAdapter(WheelTextAdapter adapter) {
        viewAdapter = adapter;
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return viewAdapter.getItemsCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = viewAdapter.getItem(position, convertView, parent);
                // Set on every bind, since a recycled row keeps the background of the row it
                // showed before.
                view.setBackgroundColor(position == currentItem ? Color.LTGRAY : Color.TRANSPARENT);
                return view;
            }
        });
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        setSelection(index);
    }
}
