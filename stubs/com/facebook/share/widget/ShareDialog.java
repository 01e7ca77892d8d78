// Stand-in for the Facebook SDK (sharing through Facebook's servers): hands the content on as an
// ACTION_SEND intent with its text; a photo can be shared only when the Facebook app is installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private static Activity current;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        current = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> type) {
        if (type != SharePhotoContent.class) {
            return true;
        }
        try {
            current.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareContent content) {
        // Sends plain text through ACTION_SEND; Facebook's shows its own share dialog.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.getText());
        activity.startActivity(send);
    }
}
