/*
 * Collects diagnostic records from SDK start-up, configuration fetches, external DSP setup and
 * per-ad-type loads, and turns them into one logged report. A single shared instance is set up by
 * init, which stores the application context, sets the in-memory debug gate and registers a
 * receiver for three broadcast actions. Each add method first replaces any entry that carries the
 * same step object, and does nothing while the gate is off. The diagnosis broadcast runs
 * printReport on a new thread, which walks the stages in order and stops at the first of the first
 * three that failed.
 */
package ad.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ad.common.diagnosis.DiagnosisStep;
import com.xiaomi.ad.common.util.AndroidUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.PrefsWrapper;

/**
 * usage:
 * adb shell am broadcast -a com.xiaomi.ad.mediation.diagnosis
 */
public class MediationDiagnosis {

    public static final String TAG = "Mediation-Diagnosis";
    /**
     * Preference file and key for the persisted switch; the stored value is VALUE_OPEN or
     * VALUE_OFF, and a missing key reads as VALUE_OFF.
     */
    public static final String PREFS_NAME = "_mi_ds";
    public static final String SWITCH_KEY = "_mi_ds_sw";
    public static final String VALUE_OPEN = "_mi_open";
    public static final String VALUE_OFF = "_mi_off";

    /**
     * Broadcast action that prints the report; the other two actions only write the stored switch.
     */
    public static final String ACTION_DIAGNOSIS = "com.xiaomi.ad.mediation.diagnosis";
    // 关闭诊断日志
    public static final String ACTION_DISABLE = "com.xiaomi.ad.mediation.diagnosis.disable";
    // 打开诊断日志
    public static final String ACTION_ENABLE = "com.xiaomi.ad.mediation.diagnosis.enable";

    /**
     * Compared with the init status message in buildAppIdError; a match outside DEMO_PACKAGE is
     * reported as a start-up failure.
     */
    public static final String TEST_APP_ID = "YOUR_TEST_APP_ID";
    public static final String DEMO_PACKAGE = "com.xiaomi.ad.mimo_mediation.demo";

    // hot-patch hook checked by every PatchProxy call below
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Per-stage records read through formatSteps in printReport; the add methods keep at most one
     * entry per step object, in order of last update, under this instance's monitor.
     */
    public final List<DiagnosisMessage> appIdSteps = new ArrayList<>();
    public final List<DiagnosisMessage> adSteps = new ArrayList<>();
    public final List<DiagnosisMessage> dspSteps = new ArrayList<>();
    /**
     * Maps each ad type to its error steps; insertion order fixes the order of ad types in the
     * load report, and adding to an existing type does not move it.
     */
    public final Map<String, List<AdStep>> adErrors = new LinkedHashMap<>();

    /**
     * Gates the fifth report stage: while false, printReport ends after the DSP stage.
     */
    public boolean externalDspReady;

    public Context context;

    /**
     * Created from the application context by the first setDebugFlag or isDebugSwitchOn call.
     */
    public PrefsWrapper prefs;

    public String appName;
    public String packageName;
    /**
     * In-memory gate checked by the recording methods and printReport; init sets it, and the
     * stored switch written by broadcasts does not change it.
     */
    public boolean debugEnabled;
    public AdStatus initStatus;

    /**
     * Returns the holder's instance unless the PatchProxy result is supported, in which case that
     * result is returned instead.
     */
    public static MediationDiagnosis getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 16, new Class[0],
                MediationDiagnosis.class);
        if (result.isSupported) {
            return (MediationDiagnosis) result.result;
        }
        return SingletonHolder.getInstance();
    }

    public void init(Context context, boolean debug) {
        if (PatchProxy.proxy(new Object[]{context, new Byte(debug ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect,
                false, 17, new Class[]{Context.class, boolean.class}, void.class).isSupported) {
            return;
        }
        // Stores the application context, app name and package name; setDebugFlag and
        // isDebugSwitchOn dereference this context, so init or initContext must run before them.
        this.initContext(context.getApplicationContext());
        this.setDebugEnabled(debug);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DIAGNOSIS);
        filter.addAction(ACTION_DISABLE);
        filter.addAction(ACTION_ENABLE);
        // The receiver is an inner instance bound to this object, so every broadcast acts on this
        // diagnosis instance.
        getContext().registerReceiver(new DiagnosisReceiver(), filter);
    }

    public void initContext(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 34, new Class[]{Context.class},
                void.class).isSupported) {
            return;
        }
        this.context = context;
        this.appName = AndroidUtils.getAppName(context);
        this.packageName = AndroidUtils.getPackageName(context);
    }

    public void setInitStatus(AdStatus initStatus) {
        if (PatchProxy.proxy(new Object[]{initStatus}, this, changeQuickRedirect, false, 18,
                new Class[]{AdStatus.class}, void.class).isSupported) {
            return;
        }
        // Ignored while the debug gate is off, so buildAppIdError then sees null and reports
        // start-up as successful.
        if (!isDebugEnabled()) {
            return;
        }
        this.initStatus = initStatus;
    }

    public synchronized void addAppIdStep(DiagnosisMessage message) {
        if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 19,
                new Class[]{DiagnosisMessage.class}, void.class).isSupported) {
            return;
        }
        if (!isDebugEnabled()) {
            return;
        }
        // Replaces any entry sharing this step object by removing it and appending the new
        // message; e.g. [A, S, B] plus a new message for step S becomes [A, B, S'].
        int index = indexOfItem(appIdSteps, message);
        if (index >= 0) {
            appIdSteps.remove(index);
        }
        appIdSteps.add(message);
    }

    public synchronized void clearAppIdSteps() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 20, new Class[0], void.class).isSupported) {
            return;
        }
        // Clears even while the debug gate is off, unlike the add methods.
        appIdSteps.clear();
    }

    public synchronized void addAdStep(DiagnosisMessage message) {
        if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 21,
                new Class[]{DiagnosisMessage.class}, void.class).isSupported) {
            return;
        }
        if (!isDebugEnabled()) {
            return;
        }
        int index = indexOfItem(adSteps, message);
        if (index >= 0) {
            adSteps.remove(index);
        }
        adSteps.add(message);
    }

    public synchronized void clearAdSteps() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 22, new Class[0], void.class).isSupported) {
            return;
        }
        adSteps.clear();
    }

    public void markExternalDspReady() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 24, new Class[0], void.class).isSupported) {
            return;
        }
        if (!isDebugEnabled()) {
            return;
        }
        // Not synchronized, and nothing in this class sets it back to false.
        externalDspReady = true;
    }

    public synchronized void addDspStep(DiagnosisMessage step) {
        if (PatchProxy.proxy(new Object[]{step}, this, changeQuickRedirect, false, 23,
                new Class[]{DiagnosisMessage.class}, void.class).isSupported) {
            return;
        }
        if (!isDebugEnabled()) {
            return;
        }
        int index = indexOfItem(dspSteps, step);
        if (index >= 0) {
            dspSteps.remove(index);
        }
        dspSteps.add(step);
    }

    public synchronized void addAdError(String adType, AdStep adStep) {
        if (PatchProxy.proxy(new Object[]{adType, adStep}, this, changeQuickRedirect, false, 25,
                new Class[]{String.class, AdStep.class}, void.class).isSupported) {
            return;
        }
        if (!isDebugEnabled()) {
            return;
        }
        // A missing ad type gets a fresh list that put stores on every call; within the type the
        // same one-entry-per-step replacement applies.
        List<AdStep> steps = adErrors.get(adType);
        if (steps == null) {
            steps = new ArrayList<>();
        }
        int index = indexOfItem(steps, adStep);
        if (index >= 0) {
            steps.remove(index);
        }
        steps.add(adStep);
        adErrors.put(adType, steps);
    }

    public synchronized void removeAdError(String adType) {
        if (PatchProxy.proxy(new Object[]{adType}, this, changeQuickRedirect, false, 26, new Class[]{String.class},
                void.class).isSupported) {
            return;
        }
        if (!isDebugEnabled()) {
            return;
        }
        // Dropping the type removes it from the load report and from the failure count printed in
        // stage five.
        adErrors.remove(adType);
    }

    /**
     * Only writes the stored switch; debugEnabled, which gates recording and reporting, is left
     * unchanged.
     */
    public final void setDebugFlag(boolean debug) {
        if (PatchProxy.proxy(new Object[]{new Byte(debug ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 33,
                new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        if (prefs == null) {
            prefs = new PrefsWrapper(context.getApplicationContext(), PREFS_NAME);
        }
        prefs.putString(SWITCH_KEY, debug ? VALUE_OPEN : VALUE_OFF);
    }

    public boolean isDebugSwitchOn() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 32, new Class[0],
                boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if (prefs == null) {
            prefs = new PrefsWrapper(context.getApplicationContext(), PREFS_NAME);
        }
        // True only when the stored value equals VALUE_OPEN; an absent key defaults to VALUE_OFF
        // and so reads as false.
        return TextUtils.equals(prefs.getString(SWITCH_KEY, VALUE_OFF), VALUE_OPEN);
    }

    public final boolean isDebugEnabled() {
        return debugEnabled;
    }

    public final void setDebugEnabled(boolean debug) {
        this.debugEnabled = debug;
    }

    /**
     * Synchronized with the add and clear methods, so the step lists and error map are not changed
     * while the report is built.
     */
    public final synchronized void printReport() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 27, new Class[0], void.class).isSupported) {
            return;
        }
        if (!isDebugEnabled()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" \n==========================诊断报告==========================\n");
        sb.append("❶ 米盟SDK初始化");
        // Stages one to three each append a success or failure line; a failure closes the report
        // and logs it at once, so later stages never appear after an earlier failure.
        String appIdError = buildAppIdError();
        if (appIdError == null) {
            sb.append("成功\n");
        } else {
            sb.append("失败\n");
            sb.append("原因:\n");
            sb.append(appIdError);
            sb.append("建议：\n");
            sb.append("(1) 使用正确的AppId\n");
            sb.append("\n");
            sb.append("非常遗憾，为了您的广告可以正常展示请尽快修复以上问题哟！\n");
            sb.append("==========================================================\n");
        }
        if (appIdError != null) {
            Log.e(TAG, sb.toString());
            return;
        }

        sb.append("❷ 拉取AppId配置");
        String appIdConfigError = formatSteps(appIdSteps);
        if (appIdConfigError == null) {
            sb.append("成功\n");
        } else {
            sb.append("失败\n");
            sb.append(appIdConfigError);
            sb.append("\n");
            sb.append("非常遗憾，为了您的广告可以正常展示请尽快修复以上问题哟！\n");
            sb.append("==========================================================\n");
        }
        if (appIdConfigError != null) {
            Log.e(TAG, sb.toString());
            return;
        }

        sb.append("❸ 拉取广告配置");
        String adConfigError = formatSteps(adSteps);
        if (adConfigError == null) {
            sb.append("成功\n");
        } else {
            sb.append("失败\n");
            sb.append(adConfigError);
            sb.append("\n");
            sb.append("非常遗憾，为了您的广告可以正常展示请尽快修复以上问题哟！\n");
            sb.append("==========================================================\n");
        }
        if (adConfigError != null) {
            Log.e(TAG, sb.toString());
            return;
        }

        // Stage four is reported whether or not it failed; a DSP failure does not end the report
        // when externalDspReady is set.
        sb.append("❹ 外部DSP初始化");
        String dspInitError = formatSteps(dspSteps);
        if (dspInitError == null) {
            sb.append("成功\n");
        } else {
            sb.append("失败\n");
            sb.append(dspInitError);
            sb.append("\n");
        }
        // Without the ready mark the report ends here, and the closing line depends on whether
        // stage four failed.
        if (!externalDspReady) {
            sb.append("\n");
            if (dspInitError == null) {
                sb.append("非常棒，您的广告可以正常加载了\n");
            } else {
                sb.append("非常遗憾，为了您的广告可以正常展示请尽快修复以上问题哟！\n");
            }
            sb.append("==========================================================\n");
            Log.e(TAG, sb.toString());
            return;
        }

        sb.append("❺ 加载广告");
        String adError = buildAdLoadReport();
        if (adError == null) {
            sb.append("成功\n");
        } else {
            // The figure is the number of ad-type keys in adErrors.
            sb.append("一共失败" + adErrors.size() + "条, 详情如下：\n");
            sb.append(adError);
            sb.append("\n\n");
            sb.append("非常遗憾，为了您的广告可以正常展示请尽快修复以上问题哟！\n");
            sb.append("==========================================================\n");
        }

        // The success closing is added only when stages four and five both passed; a stage-five
        // failure has already appended its own closing above.
        if (dspInitError == null && adError == null) {
            sb.append("\n");
            sb.append("非常棒，您的广告可以正常加载了\n");
            sb.append("==========================================================\n");
        }

        Log.e(TAG, sb.toString());
    }

    public final String buildAppIdError() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 28, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Null here means success: either no status was recorded or the debug gate was off when
        // setInitStatus ran.
        if (initStatus == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String appId = initStatus.getMessage();
        // The test AppId is accepted only inside DEMO_PACKAGE; any other package using it yields a
        // one-line reason.
        boolean demoApp = TextUtils.equals(getContext().getPackageName(), DEMO_PACKAGE);
        if (TextUtils.equals(appId, TEST_APP_ID) && !demoApp) {
            sb.append("(1) SDK设置为线上环境，但使用的测试环境AppId: " + appId).append("\n");
            return sb.toString();
        }

        return null;
    }

    public final String buildAdLoadReport() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 30, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Null means there are no ad errors, which printReport treats as a successful load stage.
        if (adErrors == null || adErrors.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (Map.Entry<String, List<AdStep>> entry : adErrors.entrySet()) {
            if (entry == null) {
                continue;
            }
            String adType = entry.getKey();
            List<AdStep> steps = entry.getValue();
            // Entries with an empty ad type are skipped and do not advance count, so the blank
            // separator falls only between printed types.
            if (TextUtils.isEmpty(adType)) {
                continue;
            }
            count++;
            if (count > 1) {
                sb.append("\n");
            }
            sb.append("~~~~~~~广告" + adType + "加载");
            // An ad type whose step list is empty is reported as loaded successfully.
            if (steps == null || steps.isEmpty()) {
                sb.append("成功~~~~~~~\n");
                continue;
            }
            sb.append("失败~~~~~~~\n");
            // Reasons are numbered per ad type and count only entries that are non-null and have a
            // step; e.g. [null, s1, s2] prints reasons and suggestions 1 and 2.
            int step = 0;
            for (AdStep adStep : steps) {
                if (adStep == null) {
                    continue;
                }
                DiagnosisStep diagnosisStep = adStep.getStep();
                if (diagnosisStep == null) {
                    continue;
                }
                step++;
                if (step > 1) {
                    sb.append("\n");
                }
                sb.append("原因" + step + ":\n");
                int level = diagnosisStep.getReasonLevel();
                // Level 3 uses the step's fixed text; level 4 fills it from the recorded error
                // code and message; any other level leaves the reason and suggestion blank.
                if (level == 3) {
                    sb.append(diagnosisStep.getErrorReason());
                } else if (level == 4) {
                    sb.append(diagnosisStep.getErrorReason(adStep.getErrorCode(), adStep.getErrorMessage()));
                }

                sb.append("\n");
                sb.append("建议" + step + ":\n");
                if (level == 3) {
                    sb.append(diagnosisStep.getSuggest());
                } else if (level == 4) {
                    sb.append(diagnosisStep.getSuggest(adStep.getErrorCode()));
                }
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    public final <T extends DiagnosisItem> int indexOfItem(List<T> list, T item) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{list, item}, this, changeQuickRedirect, false, 31,
                new Class[]{List.class, DiagnosisItem.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // Returns -1 when no non-null entry holds the same step object; the match uses reference
        // equality (==), not equals.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            T t = list.get(i);
            if (t == null) {
                continue;
            }
            DiagnosisStep step = t.getStep();
            if (step == item.getStep()) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final String formatSteps(List<DiagnosisMessage> messageList) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{messageList}, this, changeQuickRedirect, false, 29,
                new Class[]{List.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // A null or empty list returns null, which printReport reads as the stage succeeding.
        if (messageList == null || messageList.size() <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int reason = 0;
        for (int i = 0; i < messageList.size(); i++) {
            DiagnosisMessage message = messageList.get(i);
            if (message == null) {
                continue;
            }
            DiagnosisStep step = message.getStep();
            if (step == null) {
                continue;
            }
            reason++;
            sb.append("原因" + reason + ":\n");
            // Level 1 builds the reason from the stack trace, level 2 from the message's name and
            // value, level 3 from fixed text; other levels print only the numbered heading. The
            // suggestion always comes from the plain getSuggest.
            int level = step.getReasonLevel();
            if (level == 1) {
                sb.append(step.getThrowableReason(message.getStackTrace()));
            } else if (level == 2) {
                sb.append(step.getErrorReason(message.getName(), message.getValue()));
            } else if (level == 3) {
                sb.append(step.getErrorReason());
            }

            sb.append("\n");
            sb.append("建议" + reason + ":\n");
            sb.append(step.getSuggest());
            sb.append("\n");
        }
        return sb.toString();
    }

    public Context getContext() {
        return context;
    }

    public static class SingletonHolder {

        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * Built once when SingletonHolder is first initialized, which getInstance triggers, so
         * every call returns this same object.
         */
        public static final MediationDiagnosis INSTANCE = new MediationDiagnosis();

        public static MediationDiagnosis getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Static entry that the receiver's worker thread uses to print the report.
     */
    public static void runDiagnosis(MediationDiagnosis diagnosis) {
        if (PatchProxy.proxy(new Object[]{diagnosis}, null, changeQuickRedirect, true, 36,
                new Class[]{MediationDiagnosis.class}, void.class).isSupported) {
            return;
        }
        diagnosis.printReport();
    }

    public static void setDebugFlag(MediationDiagnosis diagnosis, boolean debug) {
        if (PatchProxy.proxy(new Object[]{diagnosis, new Byte(debug ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect,
                true, 35, new Class[]{MediationDiagnosis.class, boolean.class}, void.class).isSupported) {
            return;
        }
        diagnosis.setDebugFlag(debug);
    }

    public class DiagnosisReceiver extends BroadcastReceiver {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (PatchProxy.proxy(new Object[]{context, intent}, this, changeQuickRedirect, false, 37,
                    new Class[]{Context.class, Intent.class}, void.class).isSupported) {
                return;
            }
            // Null arguments are ignored; the action string then picks one of three branches, and
            // any other action does nothing.
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, ACTION_DISABLE)) {
                setDebugFlag(MediationDiagnosis.this, false);
                Log.e(TAG, "MimoNewSdk set debug off success");
                return;
            }

            if (TextUtils.equals(action, ACTION_ENABLE)) {
                setDebugFlag(MediationDiagnosis.this, true);
                Log.e(TAG, "MimoNewSdk set debug on success");
                return;
            }

            if (TextUtils.equals(action, ACTION_DIAGNOSIS)) {
                // Building and logging the report run on a new thread rather than in the receiver
                // callback; any Exception is caught and logged with its message.
                new Thread(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 38, new Class[0],
                                void.class).isSupported) {
                            return;
                        }
                        try {
                            runDiagnosis(MediationDiagnosis.this);
                        } catch (Exception e) {
                            Log.e(TAG, "Diagnosis exception, " + e.getMessage());
                        }
                    }
                }).start();
            }
        }
    }
}
