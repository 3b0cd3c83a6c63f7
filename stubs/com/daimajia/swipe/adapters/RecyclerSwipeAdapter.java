// Stand-in for AndroidSwipeLayout's RecyclerSwipeAdapter (no registry serves it): the RecyclerView adapter base for rows holding a SwipeLayout.
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
