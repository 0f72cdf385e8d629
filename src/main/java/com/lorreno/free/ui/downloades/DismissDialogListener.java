/*
 * Closes the dialog whose button was pressed and does nothing else.
 */
package com.lorreno.free.ui.downloades;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public DismissDialogListener(DownloadsFragment fragment) {

    }
}
