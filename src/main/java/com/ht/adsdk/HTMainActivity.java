/*
 * Serves as the launch screen. It takes privacy consent, then initializes the ad manager and the
 * mediation SDK, loads the remote config, optionally extracts bundled asset data after asking for
 * the storage permission, and finally shows the splash ad. Control passes through onCreate, the
 * privacy dialog or a direct call to initSdkAndMediation, then initMediation with retries,
 * initChannelAndSdk, the loadConfig callback and checkStoragePermission. From there it either
 * loads the splash ad or starts extraction on a worker thread. UnzipListener reports extraction
 * results as messages to the main-looper handler, and handleMessage does every resulting view
 * change. setupLayout must run before any message is sent, because it creates the handler and
 * looks up the views.
 */
package com.ht.adsdk;

import splash.SplashActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ht.adsdk.core.AdResources;
import com.ht.adsdk.core.config.AdConfig;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.gamecenter.sdk.Client;

import java.util.Objects;

import api.callback.HttpClient;

import app.common.AdLog;
import app.common.DeviceHelper;
import app.common.PrivacyDialog;
import app.common.AssetFileUtils;

import app.sylefen.AdManager;

public class HTMainActivity extends SplashActivity implements PrivacyDialog.OnAgreeListener {
    public static final String TAG = "HT_AD_" + HTMainActivity.class.getSimpleName();

    /**
     * Matched in onRequestPermissionsResult so that results of other requests skip the storage
     * logic.
     */
    private static final int REQUEST_PERMISSION_CODE = 100;

    /**
     * Null until setupLayout runs, and it is bound to the main looper, so sending from the
     * extraction thread is allowed.
     */
    public Handler handler;
    public ViewGroup permissionIntroView;
    public ViewGroup progressContainer;
    /**
     * Snapshot taken in checkStoragePermission; when true, onRequestPermissionsResult never shows
     * the rationale dialog.
     */
    public boolean storageGranted;
    /**
     * Counts failed mediation init attempts for this activity instance and is never reset.
     */
    public int retryCount = 0;

    @Override
    public void setupLayout() {
        super.setupLayout();
        // handleMessage returns true for every code, so all messages are consumed here.
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        permissionIntroView = findViewById(AdResources.IdRes.com_ht_adsdk_main_permission_intro);
        progressContainer = findViewById(AdResources.IdRes.com_ht_adsdk_main_progressbar_container);
    }

    @Override
    public void onAgree() {
        // Consent is stored before init, and force=true sends storage handling through the force
        // branch of checkStoragePermission.
        DeviceHelper.putBoolean(getApplicationContext(), "KEY_PRIVACY", true);
        initSdkAndMediation(true);
    }

    public final void initSdkAndMediation(boolean force) {
        // The ad manager is initialized before mediation, so the mediation callbacks run against
        // an initialized manager.
        AdManager.getInstance().init(getApplicationContext());
        initMediation(force);
    }

    public final void initMediation(boolean force) {
        AdManager.getInstance().initMiMoSdk(getApplicationContext(), new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "mi init success.");
                proceedInit(HTMainActivity.this, force);
            }

            @Override
            public void onFailed(int code) {
                AdLog.logError(TAG, "mi init fail.code=" + code);
                // Retries up to three times, three seconds apart, before continuing anyway.
                if (getRetryCount(HTMainActivity.this) < 3) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> retryInit(force), 3000);
                    // The count rises right after scheduling, so the delayed retry sees the new
                    // value. Trace: the first call fails (0<3, retry) and the three retries see 1,
                    // 2 and 3. At 3, startup proceeds after four failed attempts in total.
                    incrementRetryCount(HTMainActivity.this);
                } else {
                    AdLog.logError(TAG, "mi init fail, force finish");
                    proceedInit(HTMainActivity.this, force);
                }
            }

            private void retryInit(boolean force) {
                initMediationFrom(HTMainActivity.this, force);
            }
        });
    }

    /**
     * Returns true only when a request was actually issued, meaning API 23+ with a permission
     * missing. The caller then waits for onRequestPermissionsResult. On false the caller must
     * continue the flow itself.
     */
    public final boolean requestPermissionsIfNeeded(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasAllPermissions(activity, permissions)) {
                handler.sendEmptyMessage(MSG.MSG_SHOW_PERMISSION_INTRO);
                activity.requestPermissions(permissions, REQUEST_PERMISSION_CODE);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second launch into an existing task closes this instance without repeating any
        // initialization.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // The layout must be set before setupLayout, because setupLayout looks up views in it.
        setContentView(AdResources.LayoutRes.com_ht_adsdk_activity_main);
        setupLayout();
        HttpClient.getInstance().init();
        // Without consent, init waits for onAgree with force=true. With consent it starts at once
        // with force=false.
        if (!DeviceHelper.isPrivacyAccepted(getApplicationContext())) {
            AdConfig.setPrivacyAgreed(getApplicationContext(), false);
            PrivacyDialog.showPrivacyDialog(this, this);
        } else {
            AdConfig.setPrivacyAgreed(getApplicationContext(), true);
            initSdkAndMediation(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestTimes holds the count before this callback. On the first result it is 0, so
        // 0+1<=1 shows the rationale. On the second it is 1, so 2<=1 fails and extraction starts
        // even if storage was denied.
        final long requestTimes = DeviceHelper.getLong(getApplicationContext(), "KEY_REQ_PERMIT_TIMES", 0L);
        DeviceHelper.putLong(getApplicationContext(), "KEY_REQ_PERMIT_TIMES", requestTimes + 1);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Mode 0 needs no extracted data, so the splash ad loads directly. Only modes 1 and 4
            // inspect denials, and other nonzero modes go straight to extraction.
            if (AdConfig.storageMode == 0) {
                loadSplashAd();
            } else {
                if (AdConfig.storageMode == 1 || AdConfig.storageMode == 4) {
                    for (int i = 0; i < permissions.length; i++) {
                        final String permission = permissions[i];
                        // grantResults is indexed in parallel with permissions.
                        final int granted = grantResults[i];
                        if (Objects.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE) && granted != PackageManager.PERMISSION_GRANTED && !storageGranted) {
                            // The rationale is shown only on the first request.
                            if (requestTimes + 1 <= 1) {
                                showPermissionRationaleDialog(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                // Returning skips extraction. The dialog's agree button
                                // re-requests the permission, which leads back into this callback.
                                return;
                            }
                        }
                    }
                }
                // Reached when the permission was granted, when the rationale was already used, or
                // in modes that ignore denials.
                handler.sendEmptyMessage(MSG.MSG_START_UNZIP);
            }
        }
    }

    /**
     * Runs on the main thread. MSG_SHOW_PROGRESS has no case here, because showProgressAndUnzip
     * already made the progress view visible.
     */
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG.MSG_HIDE_PROGRESS:
                progressContainer.setVisibility(View.GONE);
                // Completion is recorded, the config reload gets a no-op callback, and the splash
                // ad loads without waiting for that reload.
                DeviceHelper.putBoolean(getApplicationContext(), "KEY_UNZIP_DATA", true);
                AdConfig.loadConfig(getApplicationContext(), HTMainActivity::doNothing);
                loadSplashAd();
                break;
            case MSG.MSG_ERROR:
                Toast.makeText(this, "初始化失败，请重新打开游戏", Toast.LENGTH_SHORT).show();
                break;
            case MSG.MSG_SHOW_PERMISSION_INTRO:
                permissionIntroView.setVisibility(View.VISIBLE);
                break;
            case MSG.MSG_SHOW_GET_STORAGE_PERMISSION_DIALOG:
                showStoragePermissionDialog(this);
                break;
            case MSG.MSG_START_UNZIP:
                showProgressAndUnzip();
                break;
        }
        return true;
    }

    /**
     * Negative-button action of the rationale dialog; the dialog and button arguments are ignored.
     */
    public static void finishActivity(Activity activity, DialogInterface dialogInterface, int i) {
        activity.finish();
    }

    private void requestPermissionsFromDialog(Activity activity, String[] permissions, DialogInterface normalDialog, int which) {
        requestPermissionsIfNeeded(activity, permissions);
    }

    /**
     * Empty callback for the post-extraction config reload.
     */
    public static void doNothing() {
    }

    /**
     * extractData runs on the worker thread started by showProgressAndUnzip. This listener only
     * posts message codes to the main-looper handler, so no view is touched off the main thread.
     */
    public static class UnzipListener implements AssetFileUtils.ExtractListener {
        private final HTMainActivity activity;

        public UnzipListener(HTMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            getHandler(activity).sendEmptyMessage(MSG.MSG_HIDE_PROGRESS);
        }

        @Override
        public void onStart() {
            getHandler(activity).sendEmptyMessage(MSG.MSG_SHOW_PROGRESS);
        }

        @Override
        public void onError(String error) {
            AdLog.debug("unzipData fail, msg=" + error);
            getHandler(activity).sendEmptyMessage(MSG.MSG_ERROR);
        }
    }

    /**
     * Only the distinctness of these codes matters to handleMessage.
     */
    private static class MSG {
        private static final int MSG_HIDE_PROGRESS = 11;
        private static final int MSG_SHOW_PROGRESS = 12;
        private static final int MSG_ERROR = 13;
        private static final int MSG_SHOW_PERMISSION_INTRO = 20;
        private static final int MSG_START_UNZIP = 21;
        private static final int MSG_SHOW_GET_STORAGE_PERMISSION_DIALOG = 22;
    }

    /**
     * The force path follows fresh consent: any nonzero mode triggers extraction if storage is
     * granted, or the storage dialog if not, even when extraction ran before. The normal path
     * extracts only in a nonzero mode when the data is not yet marked done, otherwise it falls
     * through to the splash ad.
     */
    private void checkStoragePermission(boolean force) {
        storageGranted = hasPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (force) {
            if (AdConfig.storageMode != 0) {
                handler.sendEmptyMessage(hasAllPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}) ? MSG.MSG_START_UNZIP : MSG.MSG_SHOW_GET_STORAGE_PERMISSION_DIALOG);
                return;
            }
        } else {
            if (AdConfig.storageMode != 0 && !DeviceHelper.isUnzipDataDone(getApplicationContext())) {
                if (!storageGranted) {
                    // When a request was issued, the flow resumes in onRequestPermissionsResult
                    // instead of here.
                    if (!requestPermissionsIfNeeded(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        handler.sendEmptyMessage(MSG.MSG_START_UNZIP);
                    }
                } else {
                    handler.sendEmptyMessage(MSG.MSG_START_UNZIP);
                }
                return;
            }
        }
        loadSplashAd();
    }

    public final void showProgressAndUnzip() {
        // The progress view is shown on the main thread before the worker starts.
        progressContainer.setVisibility(View.VISIBLE);
        new Thread(this::unzipData).start();
    }

    private void unzipData() {
        AssetFileUtils.extractData(this, AdConfig.storageMode, new UnzipListener(this));
    }

    /*----- Permission Dialog -----*/

    public final boolean hasPermission(Context context, String permission) {
        // Before API 23, permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context != null) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * An empty array yields true.
     */
    public final boolean hasAllPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Reject finishes the activity, and
     * agree requests the permissions again.
     */
    public void showPermissionRationaleDialog(final Activity activity, final String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView customView = new TextView(activity);
        customView.setText("很抱歉，您需要同意权限申请才能进入应用哦～");
        customView.setTextColor(activity.getResources().getColor(AdResources.ColorRes.com_ht_adsdk_black));
        customView.setPadding(40, 10, 40, 30);
        customView.setGravity(Gravity.CENTER_HORIZONTAL);
        customView.setTextSize(16);

        TextView customTitle = new TextView(activity);
        customTitle.setText("温馨提示");
        customTitle.setPadding(10, 30, 10, 10);
        customTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        customTitle.setTextSize(22);
        customTitle.setTextColor(activity.getResources().getColor(AdResources.ColorRes.com_ht_adsdk_black));
        builder.setCustomTitle(customTitle)
                .setView(customView)
                .setNegativeButton("拒绝", (dialogInterface, i) -> finishActivity(activity, dialogInterface, i))
                .setPositiveButton("同意", (dlg, w) -> requestPermissionsFromDialog(activity, permissions, dlg, w));
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        // AlertDialog creates its buttons during show, so the colour can only be set afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(activity.getResources().getColor(AdResources.ColorRes.com_ht_adsdk_blue));
    }

    /**
     * It has a single button and cannot be cancelled, so the only way on is the permission
     * request.
     */
    public void showStoragePermissionDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView customView = new TextView(activity);
        customView.setText("需要申请读写外置存储器权限用于保存游戏进度");
        customView.setTextColor(activity.getResources().getColor(AdResources.ColorRes.com_ht_adsdk_black));
        customView.setPadding(40, 10, 40, 30);
        customView.setGravity(Gravity.CENTER_HORIZONTAL);
        customView.setTextSize(16);

        TextView customTitle = new TextView(activity);
        customTitle.setText("温馨提示");
        customTitle.setPadding(10, 30, 10, 10);
        customTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        customTitle.setTextSize(22);
        customTitle.setTextColor(activity.getResources().getColor(AdResources.ColorRes.com_ht_adsdk_black));
        builder.setCustomTitle(customTitle)
                .setView(customView)
                .setPositiveButton("好的", (dlg, w) -> requestStoragePermissionFromDialog(activity, dlg, w));
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(activity.getResources().getColor(AdResources.ColorRes.com_ht_adsdk_blue));
    }

    private void requestStoragePermissionFromDialog(Activity activity, DialogInterface dlg, int w) {
        requestPermissionsIfNeeded(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /*----- Using Sdk -----*/

    public final void initChannelAndSdk(boolean force) {
        try {
            // A failure is only logged; adChannel keeps its previous value and the config is still
            // loaded.
            AdConfig.adChannel = Client.i(getApplicationContext());
        } catch (Exception e) {
            AdLog.errorWithTagAndThrowable(TAG, "get adChannel fail.", e);
        }
        // The storage check is handed to loadConfig as its callback rather than called directly.
        AdConfig.loadConfig(getApplicationContext(), () -> checkStoragePermission(force));
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static bridges like this one let the anonymous mediation listener and UnzipListener reach
     * instance members.
     */
    public static void proceedInit(HTMainActivity activity, boolean force) {
        activity.initChannelAndSdk(force);
    }

    public static void initMediationFrom(HTMainActivity activity, boolean force) {
        activity.initMediation(force);
    }

    public static int getRetryCount(HTMainActivity activity) {
        return activity.retryCount;
    }

    /**
     * Pre-increment, so the returned value is the new count.
     */
    public static int incrementRetryCount(HTMainActivity activity) {
        return ++activity.retryCount;
    }

    public static Handler getHandler(HTMainActivity activity) {
        return activity.handler;
    }
}
