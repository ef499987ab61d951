/*
 * Shows a draggable floating button that opens the privacy dialog, placed by AdConfig's float
 * position, alignment and margin. load picks a gravity and a vertical pixel offset, then builds
 * and shows an EasyFloat window whose button calls PrivacyDialog.showPrivacyDialog with the held
 * activity. show and refresh do nothing, and destroy only clears the activity reference.
 */
package app.privacy;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.ht.adsdk.R;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdUnitIdConfig;
import com.lzf.easyfloat.enums.SidePattern;

import com.lzf.easyfloat.EasyFloat;

import app.common.PrivacyDialog;
import app.common.ScreenUtil;

import app.ads.api.DialogAd;

import com.lzf.easyfloat.interfaces.OnInvokeView;

public class PrivacyPopupAd implements DialogAd {

    public Activity activity;

    public PrivacyPopupAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void load() {

        // Vertical offset in dp from the configured edge; falls back to 100dp when unset
        int margin = AdConfig.floatMargin != null ? AdConfig.floatMargin : 0;
        // Any floatAlign other than the RIGHT name, null included, leaves the button on the left.
        int gravity;
        int offsetY;
        // A positive offset moves the button down from the top edge; a null or zero margin gives
        // 100dp.
        if (AdUnitIdConfig.Pos.TOP.name().equals(AdConfig.floatPos)) {
            offsetY = ScreenUtil.dpToPx(activity, margin != 0 ? margin : 100.0F);
            gravity = AdUnitIdConfig.Align.RIGHT.name().equals(AdConfig.floatAlign) ? Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT;
        } else if (AdUnitIdConfig.Pos.CENTER.name().equals(AdConfig.floatPos)) {
            // Centered vertically, a zero margin means no shift at all.
            offsetY = margin != 0 ? ScreenUtil.dpToPx(activity, margin) : 0;
            gravity = AdUnitIdConfig.Align.RIGHT.name().equals(AdConfig.floatAlign) ? Gravity.CENTER_VERTICAL | Gravity.RIGHT : Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else {
            // Any other floatPos, null included, lands at the bottom; the offset is forced
            // negative to lift it, so margins of 30 and -30 both become -30dp.
            offsetY = ScreenUtil.dpToPx(activity, margin != 0 ? -Math.abs(margin) : -100.0F);
            gravity = AdUnitIdConfig.Align.RIGHT.name().equals(AdConfig.floatAlign) ? Gravity.BOTTOM | Gravity.RIGHT : Gravity.BOTTOM | Gravity.LEFT;
        }

        EasyFloat.with(activity)
                .setLayout(R.layout.com_ht_adsdk_layout_privacy, new OnInvokeView() {
                    @Override
                    public void invoke(View layoutView) {
                        layoutView.findViewById(R.id.com_ht_adsdk_btn_privacy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PrivacyDialog.showPrivacyDialog(activity, null);
                            }
                        });
                    }
                })
                .setDragEnable(true)
                .setTag("shiling")
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setGravity(gravity, 0, offsetY)
                .show();

    }

    @Override
    public void show() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void destroy() {
        // After this, a call to load would hand null to ScreenUtil and EasyFloat.
        activity = null;
    }

}
