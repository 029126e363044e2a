/*
 * Dialog button handler that asks the system to VIEW the stored URL, starting the activity from
 * the service, and then dismisses the dialog.
 */
package com.cocos.push.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
    final CCPushService service;
    final String url;

    OpenUrlClickListener(CCPushService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any failure, such as a malformed URL or no app to handle it, is only printed; the dialog
        // is dismissed either way.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // Needed because the activity is started from a Service context, which has no task of
            // its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        dialog.dismiss();
    }
}
