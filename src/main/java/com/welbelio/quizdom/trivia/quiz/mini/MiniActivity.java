/*
 * Shows a small top-anchored popup for the message held by MiniMessageManager and closes itself
 * after five seconds unless the user acts first. onCreate sizes the window, wires both layout
 * variants to one click handler, then posts the auto-close runnable, which finish cancels so it
 * cannot fire again. The second variant, with the manager's image, is shown only when titleCode is
 * 2 and both image and content are set; otherwise the first variant is shown. Every click logs an
 * event tagged with the message index and titleCode, and image or btn_close clicks also open
 * UnityPlayerActivity.
 */
package com.welbelio.quizdom.trivia.quiz.mini;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import base.game.tools.android.util.GameUtils;
import quiz.mini.MiniMessageManager;

import com.welbelio.quizdom.trivia.quiz.R;
import com.welbelio.quizdom.trivia.quiz.UnityPlayerActivity;

public class MiniActivity extends Activity implements View.OnClickListener {
    /**
     * Posted from onCreate with a 5000 ms delay and removed in finish, so a manual close does not
     * leave it pending.
     */
    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            MiniActivity.this.finish();
        }
    };
    /**
     * Bound to the main looper so the delayed finish runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public final void initViews() {
        RelativeLayout llContainer1 = findViewById(R.id.ll_container_1);
        ImageView ivBtn1 = findViewById(R.id.iv_mini_btn_1);
        FrameLayout flClose1 = findViewById(R.id.fl_close_1_container);
        Button btnClose1 = findViewById(R.id.btn_close_1);
        RelativeLayout llContainer2 = findViewById(R.id.ll_container_2);
        ImageView ivBtn2 = findViewById(R.id.iv_mini_btn_2);
        FrameLayout flClose2 = findViewById(R.id.fl_close_2_container);
        Button btnClose2 = findViewById(R.id.btn_close_2);
        ivBtn1.setOnClickListener(this);
        flClose1.setOnClickListener(this);
        btnClose1.setOnClickListener(this);
        ivBtn2.setOnClickListener(this);
        flClose2.setOnClickListener(this);
        btnClose2.setOnClickListener(this);
        // Example: titleCode 2 with a null content falls to the else branch and shows the first
        // layout.
        if (MiniMessageManager.getInstance().titleCode == 2
                && MiniMessageManager.getInstance().image != null
                && MiniMessageManager.getInstance().content != null) {
            llContainer1.setVisibility(View.GONE);
            llContainer2.setVisibility(View.VISIBLE);
            ivBtn2.setImageBitmap(MiniMessageManager.getInstance().image);
        } else {
            llContainer1.setVisibility(View.VISIBLE);
            llContainer2.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.popup_exit);
        if (this.finishRunnable != null) {
            this.handler.removeCallbacks(this.finishRunnable);
        }
    }

    /**
     * Both close containers log qd_callback_close; the image views and btn_close buttons launch
     * the game and then log qd_callback_click. Every path, including an id not listed here, ends
     * in finish.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_close_1_container:
            case R.id.fl_close_2_container:
                GameUtils.logEvent("qd_callback_close", "", String.valueOf(MiniMessageManager.getInstance().index), String.valueOf(MiniMessageManager.getInstance().titleCode), "");
                break;
            case R.id.iv_mini_btn_1:
            case R.id.btn_close_1:
            case R.id.iv_mini_btn_2:
            case R.id.btn_close_2:
                Intent intent = new Intent(this, UnityPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                GameUtils.logEvent("qd_callback_click", "", String.valueOf(MiniMessageManager.getInstance().index), String.valueOf(MiniMessageManager.getInstance().titleCode), "");
                break;
        }
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_activity);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.TOP;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        this.handler.postDelayed(this.finishRunnable, 5000);
    }
}
