package com.jaltaro.medicalrecords.network.lib;

import android.app.AlertDialog;
import android.content.Context;

import com.jaltaro.medicalrecords.R;

public class DialogHelper {

    /**
     * Shows the message in an error dialog that the OK button closes.
     */
    public static void showError(Context ctx, String errorMessage) {
        new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.error))
                .setMessage(errorMessage)
                .setPositiveButton(ctx.getString(R.string.Ok), null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
