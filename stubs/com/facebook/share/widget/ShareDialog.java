package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: shares a link or photos through the Facebook app.
 */
public class ShareDialog extends FacebookDialogBase<Object, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity, 64207);
    }

    public static boolean canShow(Class<?> contentType) {
        // This stub ignores contentType and only checks that the Facebook app is installed, unlike
        // the SDK, whose answer depends on the content type.
        return canShowDialog();
    }

    @Override
    protected void putContent(Intent intent, Object content) {
        if (content instanceof ShareLinkContent) {
            intent.putExtra("link", String.valueOf(((ShareLinkContent) content).contentUrl));
        } else if (content instanceof SharePhotoContent) {
            intent.putExtra("photos", ((SharePhotoContent) content).photos.size());
        }
    }

    @Override
    protected Sharer.Result createResult(Intent data) {
        return new Sharer.Result(data.getStringExtra("post_id"));
    }
}
