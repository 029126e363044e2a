/*
 * Dialog button handler whose click only dismisses the dialog it came from.
 */
package com.cocos.push.service;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final CCPushService service;

    DismissClickListener(CCPushService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
