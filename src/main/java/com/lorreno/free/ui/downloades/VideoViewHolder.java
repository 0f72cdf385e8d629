/*
 * Holds the views of one video row and turns clicks on its card into selection changes. A long
 * click starts the fragment's support action mode if none is open and toggles the row. A plain
 * click toggles only while that mode is open and finishes the mode when the count drops to zero.
 * The listener is cast to DownloadsFragment, and the selection itself lives in that fragment's
 * adapter.
 */
package com.lorreno.free.ui.downloades;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.free.R;

public class VideoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    public ImageView thumbImage;
    public TextView usernameView;
    public TextView captionView;
    public ImageButton shareButton,deleteButton,playButton;
    /**
     * When null, both click handlers do nothing and a long click is not consumed.
     */
    public SelectionListener listener;
    public CardView cardView;
    public View selectedOverlay;

    public VideoViewHolder(View v, SelectionListener listener) {
        super(v);
        thumbImage = v.findViewById(R.id.thumbImageView);
        usernameView = v.findViewById(R.id.usernameTextViewDownloaded);
        captionView = v.findViewById(R.id.captionTextViewDownloaded);
        shareButton = v.findViewById(R.id.shareButton);
        deleteButton = v.findViewById(R.id.deleteButton);
        playButton = v.findViewById(R.id.playIcon);
        cardView = v.findViewById(R.id.video_item);
        selectedOverlay = v.findViewById(R.id.selectedOverlay);
        this.listener = listener;
        // Only the card reacts here; the share, delete and play buttons get their own listeners
        // from the adapter.
        cardView.setOnClickListener(this);
        cardView.setOnLongClickListener(this);
    }

    // Implemented by the fragment that handles item selection.
    public interface SelectionListener {
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = getAdapterPosition();
            DownloadsFragment fragment = (DownloadsFragment) listener;
            if (fragment.actionMode != null) {
                fragment.adapter.toggleSelection(position);
                int count = fragment.adapter.getSelectedCount();
                if (count == 0) {
                    fragment.actionMode.finish();
                } else {
                    // The title shows the selection count, and invalidate asks the callback to
                    // prepare its menu again.
                    fragment.actionMode.setTitle(String.valueOf(count));
                    fragment.actionMode.invalidate();
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            int pos = getAdapterPosition();
            DownloadsFragment fragment = (DownloadsFragment) listener;
            if (fragment.actionMode == null) {
                // there are some selected items, start the action mode
                fragment.actionMode = ((androidx.appcompat.app.AppCompatActivity) fragment.requireActivity()).startSupportActionMode(fragment.actionModeCallback);
            }
            fragment.adapter.toggleSelection(pos);
            int count = fragment.adapter.getSelectedCount();
            // Unlike onClick, a long click never finishes the mode, even when it deselects the
            // last row; the title then shows 0.
            fragment.actionMode.setTitle(String.valueOf(count));
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
        return false;
    }

}
