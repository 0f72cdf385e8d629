/*
 * Handles a row's delete button by showing a confirmation dialog with a checkbox for also deleting
 * the file. The checkbox writes deleteFiles through DeleteCheckBoxListener. The positive button
 * passes this listener to ConfirmDeleteListener, which reads the adapter, the video and that flag.
 */
package com.lorreno.free.ui.downloades;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.lorreno.free.R;

public class DeleteClickListener implements View.OnClickListener {
    public final DownloadsAdapter adapter;
    public final DownloadedVideo video;
    /**
     * Shared state between the dialog's checkbox and the confirm handler: true means confirming
     * also deletes the file on disk.
     */
    public boolean deleteFiles;

    public DeleteClickListener(DownloadsAdapter adapter, DownloadedVideo video) {
        this.adapter = adapter;
        this.video = video;
        deleteFiles = false;
    }

    @Override
    public void onClick(View v) {
        // Reset on each press because one listener instance serves every press of the row's
        // button, and each new dialog's checkbox starts unchecked.
        deleteFiles = false;

        View checkBoxView = View.inflate(adapter.context, R.layout.cehckbox, null);
        CheckBox checkBox =checkBoxView.findViewById(R.id.checkbox);

                checkBox.setOnCheckedChangeListener(new DeleteCheckBoxListener(this));
        checkBox.setText(adapter.context.getResources().getString(R.string.a_delete_with_file));
        checkBox.setTextSize(14);
        AlertDialog dialog = new AlertDialog
                .Builder(adapter.context)
                .setView(checkBoxView)
                .setTitle(adapter.context.getResources().getString(R.string.a_delete_file))
                .setNegativeButton(adapter.context.getResources().getString(R.string.a_cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(adapter.context.getResources().getString(R.string.a_delete_button), new ConfirmDeleteListener(this))
                .setMessage(adapter.context.getResources().getString(R.string.a_delete_file_desc))
                .show();
        // getButton returns the button only once the dialog has been shown, so the colour is
        // applied after show().
        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTextColor(adapter.context.getResources().getColor(R.color.colorBytePurple));
    }
}
