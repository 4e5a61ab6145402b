package com.dorrorio.app.security;

import android.content.DialogInterface;

/**
 * Click handler for the block dialog's button.
 */
public final class BlockDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Invoked when button clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Forwards the dialog and the pressed button index unchanged to the engine's static
        // handler.
        BlockEnforcementEngine.dismissDialog(dialog, which);
    }
}
