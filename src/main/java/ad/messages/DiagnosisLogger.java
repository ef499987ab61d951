/*
 * Routes diagnostic records from the mediation flow into the shared MediationDiagnosis singleton
 * through static methods, so callers need no instance. Each method first offers its arguments to
 * PatchProxy.proxy and stops there when the result reports isSupported. Otherwise most methods
 * forward to one singleton method inside a try block that logs any Exception under TAG and
 * swallows it, so a failure while recording does not reach the caller. The two ByServer methods
 * instead compare a server name against two fixed strings and hand off to the appId or ad-config
 * method that matches.
 */
package ad.messages;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class DiagnosisLogger {
    /**
     * Log tag used for every failure message this class writes.
     */
    public static final String TAG = "Mediation-Diagnosis";
    /**
     * Passed to every PatchProxy.proxy call in this class; a method's own body runs only when that
     * call's result does not report isSupported.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    
    /**
     * 初始化诊断记录器
     */
    public static void init(Context context, boolean isDebug) {
        // The boolean reaches the proxy boxed as a Byte of 1 or 0, while the type array still
        // declares Boolean.TYPE for that slot.
        if (PatchProxy.proxy(new Object[]{context, new Byte(isDebug ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 68, new Class[]{Context.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Only Exception is caught, so an Error raised during singleton setup still reaches the
        // caller.
        try {
            MediationDiagnosis.getInstance().init(context, isDebug);
        } catch (Exception e) {
            MLog.e(TAG, "Diagnosis init exception ", e);
        }
    }
    
    /**
     * 记录SDK初始化步骤
     */
    public static void writeInitMessage(AdStatus adStatus) {
        if (PatchProxy.proxy(new Object[]{adStatus}, null, changeQuickRedirect, true, 69, new Class[]{AdStatus.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            MediationDiagnosis.getInstance().setInitStatus(adStatus);
        } catch (Exception e) {
            MLog.e(TAG, "Diagnosis write init message exception ", e);
        }
    }

    /**
     * 记录某个 server 步骤
     */
    public static void writeConfigMessageByServer(String serverName, DiagnosisMessage message) {
        if (PatchProxy.proxy(new Object[]{serverName, message}, null, changeQuickRedirect, true, 70, new Class[]{String.class, DiagnosisMessage.class}, Void.TYPE).isSupported) {
            return;
        }
        // TextUtils.equals treats two nulls as equal and one null as unequal, so a null or
        // unrecognised server name matches neither branch and the message is dropped without any
        // log.
        if (TextUtils.equals(serverName, "UpidToAppidServer")) {
            writeAppIdConfigMessage(message);
        } else if (TextUtils.equals(serverName, "MediationConfigServer")) {
            writeAdConfigMessage(message);
        }
    }

    /**
     * 记录获取appId步骤
     */
    public static void writeAppIdConfigMessage(DiagnosisMessage diagnosisMessage) {
        if (PatchProxy.proxy(new Object[]{diagnosisMessage}, null, changeQuickRedirect, true, 72, new Class[]{DiagnosisMessage.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Reached directly or through writeConfigMessageByServer when the server name is
            // UpidToAppidServer.
            MediationDiagnosis.getInstance().addAppIdStep(diagnosisMessage);
        } catch (Exception e) {
            MLog.e(TAG, "Diagnosis write appId config message exception ", e);
        }
    }

    /**
     * 记录配置请求流程
     */
    public static void writeAdConfigMessage(DiagnosisMessage diagnosisMessage) {
        if (PatchProxy.proxy(new Object[]{diagnosisMessage}, null, changeQuickRedirect, true, 74, new Class[]{DiagnosisMessage.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            MediationDiagnosis.getInstance().addAdStep(diagnosisMessage);
        } catch (Exception e) {
            MLog.e(TAG, "Diagnosis write ad config message exception ", e);
        }
    }

    /**
     * 记录某个 server 的清理
     */
    public static void clearConfigMessagesByServer(String serverName) {
        if (PatchProxy.proxy(new Object[]{serverName}, null, changeQuickRedirect, true, 71, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Uses the same two names as writeConfigMessageByServer; any other name, including null,
        // clears nothing.
        if (TextUtils.equals(serverName, "UpidToAppidServer")) {
            clearAppIdConfigMessages();
        } else if (TextUtils.equals(serverName, "MediationConfigServer")) {
            clearAdConfigMessages();
        }
    }

    /**
     * 记录清理AppId配置
     */
    public static void clearAppIdConfigMessages() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 73, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            MediationDiagnosis.getInstance().clearAppIdSteps();
        } catch (Exception e) {
            MLog.e(TAG, "Diagnosis clear appId config messages exception ", e);
        }
    }
    
    /**
     * 记录清理广告配置
     */
    public static void clearAdConfigMessages() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 75, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            MediationDiagnosis.getInstance().clearAdSteps();
        } catch (Exception e) {
            MLog.e(TAG, "Diagnosis clear ad config messages exception ", e);
        }
    }
    
    /**
     * 记录SDK初始化消息
     */
    public static void writeSdkInitMessage(DiagnosisMessage diagnosisMessage) {
        if (PatchProxy.proxy(new Object[]{diagnosisMessage}, null, changeQuickRedirect, true, 76, new Class[]{DiagnosisMessage.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // SDK init messages are stored with addDspStep, separate from the appId and ad config
            // step calls.
            MediationDiagnosis.getInstance().addDspStep(diagnosisMessage);
        } catch (Exception e) {
            MLog.e(TAG, "Diagnosis write sdk init message exception ", e);
        }
    }
    
    /**
     * 记录开始加载广告
     */
    public static void recordAdStartLoad() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 77, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Starting a load is recorded only by calling markExternalDspReady; no message or key
            // is passed.
            MediationDiagnosis.getInstance().markExternalDspReady();
        } catch (Exception e) {
            MLog.e(TAG, "Diagnosis record ad start load exception ", e);
        }
    }
    
    /**
     * 记录广告加载消息
     */
    public static void recordAdLoadMessage(String key, AdStep adStep) {
        if (PatchProxy.proxy(new Object[]{key, adStep}, null, changeQuickRedirect, true, 78, new Class[]{String.class, AdStep.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Entries go in under key, and clearAdLoadMessage later passes the same key to
            // removeAdError, so both sides must use matching keys.
            MediationDiagnosis.getInstance().addAdError(key, adStep);
        } catch (Exception e) {
            MLog.e(TAG, "Diagnosis record ad load message exception ", e);
        }
    }

    /**
     * 清理之前广告加载过程
     */
    public static void clearAdLoadMessage(String key) {
        if (PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, 79, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            MediationDiagnosis.getInstance().removeAdError(key);
        } catch (Exception e) {
            MLog.e(TAG, "Diagnosis clear ad load message exception ", e);
        }
    }

    /**
     * 判断 diagnosis是否可用
     */
    public static boolean isDiagnosisEnabled() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 80, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Any Exception from the singleton reads as disabled, so callers see false rather than an
        // error when diagnosis is unavailable.
        try {
            return MediationDiagnosis.getInstance().isDebugSwitchOn();
        } catch (Exception ignored) {
            return false;
        }
    }
}
