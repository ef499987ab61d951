/*
 * Shows a full-window reward prompt as a translucent overlay on an activity. The static show
 * builds it on the UI thread. The constructor inflates the reward layout into the view, fills in
 * the message, wires the claim button and prepares MATCH_PARENT layout params, and the instance
 * show adds it to the window's decor view. Tapping claim calls Ads.showGameNewReward with the
 * reward id, then detaches the overlay.
 */
package com.ht.adsdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AdLog;
import com.ht.adsdk.core.AdResources;
import com.ht.adsdk.ya.Ads;

public class GameRewardDialog extends RelativeLayout {

    public Activity activity;
    public String message;
    public FrameLayout.LayoutParams layoutParams;
    public int rewardId;
    public GameRewardDialog(Activity activity, String message, int rewardId){
        super(activity);
        this.activity = activity;
        this.message = message;
        this.rewardId = rewardId;
        initView();
    }

    private  void onClaimClicked(View v) {
        Ads.showGameNewReward(rewardId);
        this.removeView();
    }

    public static void show(Activity activity, String message, int rewardId){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameRewardDialog gameRewardDialog = new GameRewardDialog(activity, message, rewardId);
                gameRewardDialog.show();
            }
        });
    }

    public final void initView() {
        // With this as root, the layout's children are attached to this view and the returned view
        // is this itself.
        View inflateView = View.inflate(getContext(), AdResources.LayoutRes.com_ht_adsdk_dialog_game_reward, this);

        // Clickable so that taps on the dimmed area are consumed here and do not reach views
        // beneath.
        this.setClickable(true);
        this.setFocusable(true);

        TextView tvMessage = (TextView) inflateView.findViewById(AdResources.IdRes.tv_message);
        tvMessage.setText(message);

        ImageView btnClaim = (ImageView) inflateView.findViewById(AdResources.IdRes.btn_claim);
        btnClaim.setOnClickListener((v) -> {
            onClaimClicked(v);

        });

        applyLayoutParams();
    }

    public final void applyLayoutParams() {
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;

        this.setBackgroundColor(Color.parseColor("#50000000"));
    }

    /**
     * A second call after detaching finds no parent and does nothing.
     */
    public void removeView(){
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    public void show(){
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        int childCount = decorView.getChildCount();

        AdLog.debug("childCount=" + childCount);

        // Index 1 puts the overlay right after the decor's first child; with one child it ends up
        // on top, but children added later draw above it.
        if (childCount >= 1) {
            decorView.addView(this, 1, layoutParams);
        } else {
            decorView.addView(this, layoutParams);
        }
    }
}
