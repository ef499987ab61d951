/*
 * Carries one diagnosis record made of a DiagnosisStep plus optional text. It is built through
 * three static factories that each fill a different subset of fields and leave the rest null.
 * forStep sets only the step, forError adds a stack trace rendered to a string at creation time,
 * and forStepWithStrings adds a display name and value. The getters return these fields, with
 * getStep satisfying DiagnosisItem; the fields are also public and can be changed after creation.
 */
package ad.messages;

import com.xiaomi.ad.common.diagnosis.DiagnosisStep;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class DiagnosisMessage implements DiagnosisItem {
    public static ChangeQuickRedirect changeQuickRedirect;
    public DiagnosisStep step;
    public String stackTrace;
    public String name;
    public String value;

    /**
     * 创建只带步骤的诊断消息
     */
    public static DiagnosisMessage forStep(DiagnosisStep step) {
        // When the proxy result reports isSupported, its object is returned as the message and no
        // new instance is built.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{step}, null, changeQuickRedirect, true, 39, new Class[]{DiagnosisStep.class}, DiagnosisMessage.class);
        if (result.isSupported) {
            return (DiagnosisMessage) result.result;
        }
        DiagnosisMessage item = new DiagnosisMessage();
        item.step = step;
        return item;
    }

    /**
     * 创建带异常堆栈信息的诊断消息
     * @param step 消息所属的步骤
     * @param th 要记录的异常
     */
    public static DiagnosisMessage forError(DiagnosisStep step, Throwable th) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{step, th}, null, changeQuickRedirect, true, 40, new Class[]{DiagnosisStep.class, Throwable.class}, DiagnosisMessage.class);
        if (result.isSupported) {
            return (DiagnosisMessage) result.result;
        }
        DiagnosisMessage item = new DiagnosisMessage();
        item.step = step;
        // The throwable is turned into text here, so the message keeps no reference to th, and
        // later changes to that throwable are not reflected.
        item.stackTrace = MLog.getStackTraceString(th);
        return item;
    }

    /**
     * 创建带名称和内容的诊断消息
     * @param step 消息所属的步骤
     * @param name 用于显示的名字
     * @param value 消息的内容
     */
    public static DiagnosisMessage forStepWithStrings(DiagnosisStep step, String name, String value) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{step, name, value}, null, changeQuickRedirect, true, 41, new Class[]{DiagnosisStep.class, String.class, String.class}, DiagnosisMessage.class);
        if (result.isSupported) {
            return (DiagnosisMessage) result.result;
        }
        DiagnosisMessage item = new DiagnosisMessage();
        item.step = step;
        item.name = name;
        item.value = value;
        return item;
    }

    public String getStackTrace() {
        return this.stackTrace;
    }

    @Override
    public DiagnosisStep getStep() {
        return this.step;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }
}
