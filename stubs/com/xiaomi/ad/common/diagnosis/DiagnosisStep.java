package com.xiaomi.ad.common.diagnosis;

/**
 * Stand-in for the mediation SDK's diagnosis steps (the SDK is not served): each step has a
 * reason level (1 = with a stack trace, 2 = name/value, 3 = fixed text, 4 = code/message),
 * a reason text or format, and a suggestion.
 */
public enum DiagnosisStep {
    KEY_EXCEPTION_WHEN_CONNECT(1, "连接服务器时出现异常：", "(1) 检查网络是否打开，或切换网络后重试"),
    KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL(3, "服务器返回的数据为空", "(1) 稍后重试");

    private final int reasonLevel;
    private final String reason;
    private final String suggest;

    DiagnosisStep(int reasonLevel, String reason, String suggest) {
        this.reasonLevel = reasonLevel;
        this.reason = reason;
        this.suggest = suggest;
    }

    public int getReasonLevel() {
        return reasonLevel;
    }

    public String getErrorReason() {
        return reason;
    }

    public String getErrorReason(String a, String b) {
        return String.format(reason, a, b);
    }

    public String getThrowableReason(String trace) {
        return reason + trace;
    }

    public String getSuggest() {
        return suggest;
    }

    public String getSuggest(String code) {
        return String.format(suggest, code);
    }
}
