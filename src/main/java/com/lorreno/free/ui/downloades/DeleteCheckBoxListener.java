/*
 * Writes the delete dialog's checkbox state into the owning DeleteClickListener, where
 * ConfirmDeleteListener reads it to decide whether the file on disk is deleted too.
 */
package com.lorreno.free.ui.downloades;

import android.widget.CompoundButton;

public class DeleteCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    public final DeleteClickListener listener;

    public DeleteCheckBoxListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.deleteFiles = isChecked;
    }
}
