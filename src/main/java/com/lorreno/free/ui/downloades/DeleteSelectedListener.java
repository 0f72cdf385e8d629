/*
 * Deletes every download the user selected once the confirmation dialog's button is pressed, then
 * ends the selection action mode. The adapter's selected positions are sorted, split into runs of
 * consecutive indices and removed one run at a time. Each run of more than one item updates the
 * adapter list, the fragment's records and optionally the files on disk, then sends one range
 * notification. Single items go through the adapter's own removeItem.
 */
package com.lorreno.free.ui.downloades;

import android.content.DialogInterface;
import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class DeleteSelectedListener implements DialogInterface.OnClickListener {
    public final DownloadsFragment fragment;
    /**
     * Element 0 decides whether files on disk are deleted along with their records. It is read
     * when the button is pressed, so changes made after construction still count.
     */
    public final boolean[] checkedFlags;
    public final androidx.appcompat.view.ActionMode actionMode;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadsAdapter adapter = fragment.adapter;
        List<Integer> positions = adapter.getSelectedPositions();
        boolean deleteFiles = checkedFlags[0];
        // sorted so that runs of adjacent positions can be removed in one range
        Collections.sort(positions, new IntegerDescendingComparator(adapter));
        while (!positions.isEmpty()) {
            if (positions.size() == 1) {
                adapter.removeItem(positions.get(0), deleteFiles);
                positions.remove(0);
                continue;
            }
            int runLength;
            // Counts how many following entries are each exactly one less than the one before,
            // e.g. positions [7, 6, 5, 2] give a run length of 3.
            for (runLength = 1; positions.size() > runLength
                    && positions.get(runLength).equals(positions.get(runLength - 1) - 1); runLength++) {}
            if (runLength == 1) {
                adapter.removeItem(positions.get(0), deleteFiles);
            } else {
                // The run's lowest index is removed repeatedly, so for the run 7, 6, 5 the items
                // at 5, 6 and 7 each shift into index 5 in turn.
                int start = positions.get(runLength - 1);
                for (int j = 0; j < runLength; j++) {
                    String fileName = adapter.items.get(start).name;
                    String path = adapter.items.get(start).path;
                    ((DownloadsFragment) adapter.host).deleteRecord(fileName);
                    if (deleteFiles) {
                        File file = new File(path);
                        if (file.exists()) {
                            Log.i("test", file.delete() ? "file deleted" : "file not deleted");
                        }
                    }
                    adapter.items.remove(start);
                }
                // One range notification covers the whole run instead of one per item.
                adapter.notifyItemRangeRemoved(start, runLength);
            }
            // Drops the handled entries from the front, so the next pass starts at the following
            // run.
            for (int j = 0; j < runLength; j++) {
                positions.remove(0);
            }
        }
        // Ends the selection mode after every selected position has been handled.
        actionMode.finish();
    }

    public DeleteSelectedListener(DownloadsFragment fragment, final boolean[] checkedFlags, final androidx.appcompat.view.ActionMode actionMode) {
        this.fragment = fragment;
        this.checkedFlags = checkedFlags;
        this.actionMode = actionMode;
    }
}
