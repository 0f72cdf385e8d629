/*
 * Copies a checkbox's state into slot 0 of a one-element boolean array shared with whoever created
 * it, so that code can read the final choice when a dialog button is pressed.
 */
package com.lorreno.free.ui.downloades;

import android.widget.CompoundButton;

public class CheckedFlagListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean[] checkedFlags;

    public CheckedFlagListener(DownloadsFragment fragment, boolean[] checkedFlags) {
        this.checkedFlags = checkedFlags;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkedFlags[0] = isChecked;
    }

}
