/*
 * Binds a list of voice package entities to RecyclerView rows. Each row shows the name,
 * language-region, word count and size, plus an install/delete button whose icon, progress bar and
 * status text follow the package state. updateData replaces the backing list mData held by the
 * base class and uses DiffUtil, so only rows whose id, state or progress changed are notified. A
 * tap on a row's button passes the entity at that row's current position to the function given to
 * the constructor. The adapter only reads entities and never changes their state.
 */
package com.telritra.dict.lingoes.features.voices;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.features.mvp.BaseItemAdapter;
import com.telritra.dict.lingoes.utils.Analytics;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class VoicePackageAdapter extends BaseItemAdapter {

    /**
     * Receives the entity whose button was tapped; the Unit it returns is ignored.
     */
    private final Function1<VoicePackageEntity, Unit> itemClickListener;

    public VoicePackageAdapter(Function1<? super VoicePackageEntity, Unit> onItemClick) {
        super();

        // This unchecked cast narrows the wildcard so the listener can be invoked with a
        // VoicePackageEntity. A function that accepts a supertype also accepts this type.
        this.itemClickListener = (Function1<VoicePackageEntity, Unit>) onItemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout.
        return createVoiceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    public void bindItem(final ViewHolder holder, final int position) {
        // Row content comes from the bind-time position, while the click handler below reads the
        // position again when the tap happens.
        final VoicePackageEntity item = (VoicePackageEntity) getItem(position);

        ((TextView) holder.itemView.findViewById(R.id.tv_voice_name)).setText(item.getName());

        // For example, language "en" and region "US" give "en-US". A null part shows up as "null",
        // because string concatenation turns null into that text.
        String voiceLocale = item.getLanguage() + "-" + item.getRegion();

        ((TextView) holder.itemView.findViewById(R.id.tv_voice_language)).setText(voiceLocale);
        ((TextView) holder.itemView.findViewById(R.id.tv_words_of_package))
                .setText(String.valueOf(item.getNumOfWord()));
        ((TextView) holder.itemView.findViewById(R.id.tv_package_size))
                .setText(Analytics.formatSize(item.getSize()));
        ((ImageButton) holder.itemView.findViewById(R.id.btn_install_or_delete_voice))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The position is read at click time, because a row moved by an insert or removal
                // above it is not rebound when its state and progress are unchanged.
                itemClickListener.invoke((VoicePackageEntity) getItem(holder.getAdapterPosition()));
            }
        });

        Context context = holder.itemView.getContext();
        int state = item.getState();
        String statusString;

        // Each case sets an icon, whether the progress bar is shown, its value and a status line.
        // The downloading, extracting and uninstalling strings get the progress as a format
        // argument, so a progress of 42 is formatted into their text. A state that matches no case
        // leaves these views as the recycled row last showed them.
        switch (state) {
            case VoicePackageEntity.STATE_NOT_DOWNLOAD: // not installed
                // The not-installed and queued states both show the bar at 0.
                bindInstallStatus(holder.itemView, R.drawable.ic_download_grey, true, 0,
                        context.getString(R.string.data_status_not_installed));
                break;
            case VoicePackageEntity.STATE_PENDING_DOWNLOAD: // waiting in download queue
                bindInstallStatus(holder.itemView, R.drawable.ic_download_queue, true, 0,
                        context.getString(R.string.data_status_download_queue));
                break;
            case VoicePackageEntity.STATE_DOWNLOADING: // downloading
                statusString = context.getString(R.string.data_status_downloading, item.getDownloadProgress());
                bindInstallStatus(holder.itemView, R.drawable.ic_downloading, true,
                        item.getDownloadProgress(), statusString);
                break;
            case VoicePackageEntity.STATE_EXTRACTING: { // extracting
                statusString = context.getString(R.string.data_status_extracting, item.getDownloadProgress());
                bindInstallStatus(holder.itemView, R.drawable.ic_extracting, true,
                        item.getDownloadProgress(), statusString);
                break;
            }
            case VoicePackageEntity.STATE_INSTALLED: { // installed
                // Installed is the only state that hides the bar and shows the delete icon.
                statusString = context.getString(R.string.data_status_installed);
                bindInstallStatus(holder.itemView, R.drawable.ic_delete_voice_package,
                        false, 0, statusString);
                break;
            }
            case VoicePackageEntity.STATE_UNINSTALLING: { // uninstalling
                statusString = context.getString(R.string.data_status_uninstalling, item.getDownloadProgress());
                bindInstallStatus(holder.itemView, R.drawable.ic_deleting, true,
                        item.getDownloadProgress(), statusString);
                break;
            }
        }

    }

    /**
     * The progress is written only when the bar is shown. A hidden bar keeps its old value but is
     * GONE, so it takes no layout space.
     */
    private void bindInstallStatus(
            View view,
            int iconResource,
            boolean shouldShowProgress,
            int progress, String statusText) {

        ((ImageButton) view.findViewById(R.id.btn_install_or_delete_voice)).setImageResource(iconResource);
        if (shouldShowProgress) {
            ((ProgressBar) view.findViewById(R.id.pb_download)).setVisibility(View.VISIBLE);
            ((ProgressBar) view.findViewById(R.id.pb_download)).setProgress(progress);
        } else {
            ((ProgressBar) view.findViewById(R.id.pb_download)).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tv_voice_install_progress)).setText(statusText);
    }

    /**
     * Gives DiffUtil the sizes and per-index comparisons of two snapshots, so it can work out
     * inserts, removals, moves and changes between them.
     */
    public final class DiffCallback extends DiffUtil.Callback {
        private final List<VoicePackageEntity> oldList;
        private final List<VoicePackageEntity> newList;

        public DiffCallback(List<VoicePackageEntity> oldList, List<VoicePackageEntity> newList) {
            super();
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Items count as the same when their ids match, so a package that shifts position is
            // reported as a move rather than as a removal plus an insert.
            return oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            VoicePackageEntity oldEntity = oldList.get(oldItemPosition);
            VoicePackageEntity newEntity = newList.get(newItemPosition);

            // Only state and download progress are compared. A change to the name, size or word
            // count of an existing id does not rebind its row.
            return oldEntity.getState() == newEntity.getState() &&
                    oldEntity.getDownloadProgress() == newEntity.getDownloadProgress();
        }

    }

    public final void updateData(final List<VoicePackageEntity> data) {
        Log.d("AAAA", "Update UI");
        // A null list empties the adapter and refreshes every row without diffing.
        if (data == null) {
            mData.clear();
            notifyDataSetChanged();
        } else {
            // oldData is the same list object as mData, so the diff must be computed before mData
            // is cleared. Computing it afterwards would compare the new data with itself and
            // report no changes.
            final List<VoicePackageEntity> oldData = mData;

            DiffUtil.DiffResult diffResult =
                    DiffUtil.calculateDiff(new VoicePackageAdapter.DiffCallback(oldData, CollectionsKt.toList(data)));

            mData.clear();
            mData.addAll(data);

            // Updates are dispatched only after mData holds the new items, because the rebinds
            // they trigger read from mData.
            diffResult.dispatchUpdatesTo(VoicePackageAdapter.this);
        }
    }

    public ViewHolder createVoiceViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is
        // passed only so the layout parameters are applied.
        View view = inflater.inflate(R.layout.item_voice_package_new, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds no view references; bindItem looks up each child with findViewById on every bind.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
