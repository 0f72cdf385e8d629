/*
 * Runs when the single-item delete dialog is confirmed: it removes the video's database record,
 * deletes the file on disk if requested, then reloads the whole list from disk.
 */
package com.lorreno.free.ui.downloades;

import android.content.DialogInterface;
import android.util.Log;

import java.io.File;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener listener;

    public ConfirmDeleteListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadsMarker host = listener.adapter.host;
        // Records are matched by file name, so every row stored under that name is removed.
        String fileName = listener.video.name;
        ((DownloadsFragment) host).deleteRecord(fileName);
        // When deleteFiles is false the file stays on disk and only its record goes. The file
        // still drops out of the reloaded list, because rows are built only for files that have a
        // record.
        if (listener.deleteFiles) {
            File fileToDelete = new File(listener.video.path);
            if (fileToDelete.exists()) {
                boolean deletion = fileToDelete.delete();
                if (deletion) {
                    Log.i("test", "file deleted");
                } else {
                    Log.i("test", "file not deleted");
                }
            }
        }
        ((DownloadsFragment) listener.adapter.host).reloadDownloads();
    }
}
