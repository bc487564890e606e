package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog: sends an app invite through the Facebook app.
 */
public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    /**
     * The SDK's Result hands out this bundle through getData, and here it is a public field
     * instead.
     */
    public static final class Result {
        public final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }
    }

    public AppInviteDialog(Activity activity) {
        super(activity, 64213);
    }

    public static boolean canShow() {
        return canShowDialog();
    }

    @Override
    protected void putContent(Intent intent, AppInviteContent content) {
        intent.putExtra("app_link_url", content.applinkUrl).putExtra("preview_image_url", content.previewImageUrl);
    }

    @Override
    protected Result createResult(Intent data) {
        return new Result(data.getExtras());
    }
}
