/*
 * A dialog that inflates pay_load_dialog, paints its root view with the caller's colour and
 * exposes the message TextView so callers can set the text.
 */
package com.base.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.base.pay.R;

/**
 * The pay SDK's loading view: a spinner and a message on a coloured background, not cancelable.
 */
public class PayLoadingDialog extends Dialog {
    public TextView messageView;

    public PayLoadingDialog(Context context, int bgColor) {
        super(context);
        setContentView(R.layout.pay_load_dialog);
        findViewById(R.id.gogame_dialog_root_view).setBackgroundColor(bgColor);
        messageView = findViewById(R.id.tv_load_dialog);
        // Back presses and outside touches do not dismiss it, so the owner has to call dismiss
        // itself.
        setCancelable(false);
    }
}
