/*
 * Shows the privacy consent dialog from a layout resource and routes its buttons. With a listener,
 * the dialog cannot be cancelled. Agree calls the listener only when the checkbox image is
 * selected. Cancel closes it and opens a confirm dialog whose agree calls the listener and whose
 * refuse finishes the activity. Without a listener only a close button is shown. The checkbox
 * starts selected when SdkState reports consent already given or hidden, and buildClickableText
 * turns the two document titles into links that open an in-app web page.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.adsdk.core.HTWebActivity;
import com.ht.adsdk.core.R;

public class PrivacyDialog {
    /**
     * Default body text that showPrivacyDialog passes to showPrivacyContent.
     */
    public static final String PRIVACY_TIP =
            "    请您务必谨慎阅读、充分理解《隐私政策》和《用户协议》条款，包括但不限于：为了向您提供应用服务，我们需要收集您的设备信息等。您可以在“设置”中查看、变更、删除信息并管理您的授权。\n" +
                    "    1.同意后我们可能会收集您的设备ID、设备名称、设备类型和版本、系统版本、IP地址、MAC地址、应用ID、网络类型、网络连接状态、wifi状态等信息，我们收集这些信息是为了向您提供我们基本的服务和基础功能，了解产品适配性，识别异常状态及保障服务的网络和运营安全。\n" +
                    "    2.同意后我们会申请包含通话状态、移动网络信息、设备存储功能、手机照片读写权限，为了激活游戏关卡和奖励。\n" +
                    "    3.同意后我们可能会收集已安装的应用信息，这是为了防止恶意程序和实现安全运营。";

    /**
     * Called once the user accepts, from either the main dialog or the exit confirm.
     */
    public interface OnAgreeListener {
        void onAgree();
    }


    public static void showPrivacyDialog(Activity activity, OnAgreeListener onAgreeListener) {
        showPrivacyContent(PRIVACY_TIP, activity, onAgreeListener);
    }

    /**
     * show runs before the window's setContentView because the dialog installs its own content
     * when first shown, which would replace a layout set earlier; the views below are looked up
     * from the custom layout.
     */
    public static void showPrivacyContent(String tip, Activity activity, OnAgreeListener onAgreeListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.com_ht_adsdk_dialog_common_theme).create();
        alertDialog.show();
        if (onAgreeListener != null){
            // Only consent dialogs block back-press and outside taps; the view-only dialog stays
            // cancelable.
            alertDialog.setCancelable(false);
        }
       Window window = alertDialog.getWindow();
        if (null != window){
            window.setContentView(R.layout.com_ht_adsdk_dialog_privacy);
            window.setGravity(Gravity.CENTER);
            TextView contentView = window.findViewById(R.id.com_ht_adsdk_privacy_content);
            TextView cancelButton = window.findViewById(R.id.com_ht_adsdk_privacy_btn_cancel);
            TextView agreeButton = window.findViewById(R.id.com_ht_adsdk_privacy_btn_agree);
            ImageView choiceButton = window.findViewById(R.id.com_ht_adsdk_privacy_choice);
            // With the agree and cancel buttons gone, nothing in this dialog can reach code that
            // calls the null listener.
            if (onAgreeListener == null){ // 单单只能关闭,不能进行隐私协议的接受
                cancelButton.setVisibility(View.GONE);
                agreeButton.setVisibility(View.GONE);
                choiceButton.setVisibility(View.INVISIBLE);
                TextView closeButton = window.findViewById(R.id.com_ht_adsdk_privacy_btn_close);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(v->{
                    dismissDialog(alertDialog,v);
                });
            }
            choiceButton.setOnClickListener(v -> {
                toggleSelected(choiceButton, v);
            });
            // Prior consent pre-ticks the box; the hidden state also ticks it but makes it
            // invisible, so agree works without the user seeing the checkbox.
            if (SdkState.isPrivacyAgreed()){
                choiceButton.setSelected(true);
            } else if (SdkState.isPrivacyHidden()) {
                choiceButton.setSelected(true);
                choiceButton.setVisibility(View.INVISIBLE);
            }

            SpannableStringBuilder spannableString = new SpannableStringBuilder();

            spannableString.append(tip);
            // Link URLs come from PrivacyUrls in the same order as the keywords, since
            // buildClickableText pairs them by index.
            SpannableString agreeText = buildClickableText(activity, "阅读并同意《隐私政策》和《用户协议》", new String[]{"《隐私政策》", "《用户协议》"}, new String[]{PrivacyUrls.getPrivacyPolicyUrl(), PrivacyUrls.getUserProtocolUrl()});
            //设置字符串给TextView
            TextView checkTextView = window.findViewById(R.id.com_ht_adsdk_aggree_choice_text);
            checkTextView.setText(agreeText);
            //开始响应点击事件
            checkTextView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(spannableString, TextView.BufferType.SPANNABLE);
            // Cancel does not finish the activity directly; it goes through the exit confirm
            // first.
            cancelButton.setOnClickListener(v->{
                onDisagreeClicked(alertDialog, activity, onAgreeListener, v);
            });
            agreeButton.setOnClickListener(v->{
                onAgreeClicked(choiceButton, alertDialog, onAgreeListener, activity, v);
            });
        }
    }

    /**
     * Only its two buttons close this dialog because it is not cancelable; getButton returns a
     * button only after show, so the colour is set last.
     */
    public static void showExitConfirm(Activity activity, OnAgreeListener onAgreeListener) {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(activity);
        TextView content = new TextView(activity);
        content.setText("您需要同意隐私协议,才可以进入应用");
        content.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_black));
        content.setPadding(40, 10, 40, 30);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setTextSize(16f);
        TextView titleView = new TextView(activity);
        titleView.setText("温馨提示");
        titleView.setPadding(10, 30, 10, 10);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(20f);
        titleView.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_black));
        exitDialog.setCustomTitle(titleView).setView(content);
        exitDialog.setNegativeButton("拒绝", (dialogInterface, i) -> {
            onExitClicked(activity, dialogInterface, i);
        });
        exitDialog.setPositiveButton("同意", (dialogInterface, i) -> {
            onConfirmAgreed(onAgreeListener, dialogInterface, i);
        });
        AlertDialog alertDialog = exitDialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_blue));
    }

    /**
     * Expects a non-null listener; in this class it is reached only through the cancel button,
     * which is hidden when there is no listener.
     */
    public static void onConfirmAgreed(OnAgreeListener onAgreeListener, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        onAgreeListener.onAgree();
    }

    /**
     * Refusal finishes the calling activity without calling the listener.
     */
    public static void onExitClicked(Activity activity, DialogInterface dialogInterface, int which) {
        activity.finish();
    }

    /**
     * Consent counts only with the checkbox selected; otherwise a toast asks the user to tick it
     * and the dialog stays open.
     */
    public static void onAgreeClicked(ImageView choiceButton, AlertDialog alertDialog, OnAgreeListener onAgreeListener, Activity activity, View v) {
        if (choiceButton.isSelected()) {
            alertDialog.dismiss();
            onAgreeListener.onAgree();
        } else {
            Toast.makeText(activity, "请阅读并勾选底部协议", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first dialog is dismissed before the confirm opens, so only one is on screen.
     */
    public static void onDisagreeClicked(AlertDialog alertDialog, Activity activity, OnAgreeListener onAgreeListener, View v) {
        alertDialog.dismiss();
        showExitConfirm(activity, onAgreeListener);
    }

    public static void dismissDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * The first occurrence of each keyword gets a span that opens the URL at the same index; in
     * "阅读并同意《隐私政策》和《用户协议》", which is 18 characters long, the first title covers 5 to 11 and the
     * second 12 to 18.
     */
    public static SpannableString buildClickableText(Activity activity, String checkText, String[] keywords, String[] urls) {
        if (TextUtils.isEmpty(checkText)) return new SpannableString(checkText);
        SpannableString agreeText = new SpannableString(checkText);

        for (int i = 0; i < keywords.length; i++) {
            int start = checkText.indexOf(keywords[i]);
            int end = start + keywords[i].length();
            // 当关键词开始已经大于文本长度时候，直接退出
            if (start >= checkText.length()) break;
            // 当关键词结束已经大于文本长度时候，直接让他等于 length -1
            if (end > checkText.length()) {
                end = checkText.length() - 1;
            }
            // The loop index is copied into an effectively final local so the anonymous span can
            // read it.
            int index = i;
            agreeText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, HTWebActivity.class);
                    // The URL is sent as an extra keyed by the ACTION_VIEW constant, not as the
                    // intent's data.
                    intent.putExtra(Intent.ACTION_VIEW,urls[index]);
                    activity.startActivity(intent);
                    // Zero animation resources make the web page open with no transition.
                    activity.overridePendingTransition(0, 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Not calling super skips ClickableSpan's default underline and link colour,
                    // so the text is blue with no underline and no shadow.
                    ds.setColor(activity.getResources().getColor(R.color.com_ht_adsdk_blue));
                    ds.clearShadowLayer();
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return agreeText;
    }

    /**
     * The selected state of this image serves as the consent checkbox that onAgreeClicked reads.
     */
    public static void toggleSelected(ImageView choiceButton, View v) {
        choiceButton.setSelected(!choiceButton.isSelected());
    }
}
