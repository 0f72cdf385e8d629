/*
 * Feeds a RecyclerView from the downloads list. Ordinary entries become video rows, and entries
 * whose name is a marker string become ad rows. Video rows get share, play and delete actions, and
 * delete goes through DeleteClickListener back to the fragment. The adapter also holds the
 * multi-selection state by position, which the fragment's action mode reads and clears.
 */
package com.lorreno.free.ui.downloades;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorreno.free.R;
import com.lorreno.free.VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<DownloadedVideo> items;
    public Context context;
    public DownloadsMarker host;
    /**
     * Passed to every VideoViewHolder, which casts it to DownloadsFragment when handling clicks.
     */
    public VideoViewHolder.SelectionListener holderListener;

    /**
     * Keys are selected positions. Deselecting deletes the key instead of storing false, so size()
     * is the selection count.
     */
    public SparseBooleanArray selectedItems = new SparseBooleanArray();

    public DownloadsAdapter(Context context, List<DownloadedVideo> items,
                            DownloadsMarker host, VideoViewHolder.SelectionListener holderListener, String adId) {
        this.holderListener = holderListener;
        this.context = context;
        this.items = items;
        this.host = host;
        this.adId = adId;
    }

    /**
     * Field initialisers run before the constructor body, so the adId passed to the constructor
     * replaces this empty default.
     */
    public String adId = "";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // viewType comes from getItemViewType: 0 (video) reaches default, and 1 and 2 pick the two
        // ad layouts.
        switch (viewType) {
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_item, parent, false);
                return new VideoViewHolder(itemView, holderListener);
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ch_ad_row, parent, false);
                return new AdmobBanner(itemView,context);
            case 2:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_unified, parent, false);
                return new NativeAdViewHolder(itemView,context,adId);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every position has an item, ad rows included, but only type 0 rows are bound here; ad
        // holders receive no data from this method.
        final DownloadedVideo video = items.get(position);
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            final VideoViewHolder viewHolder = (VideoViewHolder) holder;
            // Set from the selection state on every bind, so a recycled view never keeps another
            // row's overlay.
            viewHolder.selectedOverlay.setVisibility(getSelectedPositions().contains(position) ? View.VISIBLE : View.INVISIBLE);
            viewHolder.usernameView.setText(video.username);
            // Glide loads the thumbnail straight from the local video file.
            Glide.with(context).load(Uri.fromFile(new File(video.path))).into(viewHolder.thumbImage);
            viewHolder.captionView.setText(video.caption);
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String shareFilePath = video.path;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/mp4");
                    File shareFile = new File(shareFilePath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                    context.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                }
            });
            // A new DeleteClickListener on each bind ties the button to this row's video object.
            viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, video));
            final View.OnClickListener playListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoPlayer.class);
                    intent.putExtra("PATH", video.path);
                    context.startActivity(intent);
                }
            };
            viewHolder.playButton.setOnClickListener(playListener);
        }
    }

    /**
     * Flips one position: a selected key is deleted and an unselected one is stored as true. Only
     * that row is then rebound to update its overlay.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps keys sorted, so positions come back ascending; for example,
     * toggling 4 and then 1 gives [1, 4].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    /**
     * The positions are copied before clearing because afterwards nothing would tell which rows
     * need rebinding.
     */
    public void clearSelection() {
        List<Integer> selection = getSelectedPositions();
        selectedItems.clear();
        for (int pos : selection) {
            notifyItemChanged(pos);
        }
    }

    /**
     * realPosition indexes items directly, ad rows included. Like ConfirmDeleteListener it removes
     * the record and optionally the file, but then it removes the entry in place with a removal
     * animation instead of reloading.
     */
    public void removeItem(int realPosition, boolean deleteFiles) {
        String fileName = items.get(realPosition).name;
        String path = items.get(realPosition).path;
        ((DownloadsFragment) host).deleteRecord(fileName);
        if (deleteFiles) {
            File fileToDelete = new File(path);
            if (fileToDelete.exists()) {
                boolean deletion = fileToDelete.delete();
                if (deletion) {
                    Log.i("test", "file deleted");
                } else {
                    Log.i("test", "file not deleted");
                }
            }
        }
        // The entry is removed before notifyItemRemoved so the item count already matches when
        // RecyclerView queries it.
        items.remove(realPosition);
        notifyItemRemoved(realPosition);
    }

    @Override
    public int getItemViewType(int position) {
        String title = items.get(position).name;
        if (title.equals("admob")) return 2;
        else if (title.equals("garrevo")) return 1;
        else return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
