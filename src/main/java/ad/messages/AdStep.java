package ad.messages;

import com.xiaomi.ad.common.diagnosis.DiagnosisStep;

/**
 * A failed step of an ad load, with the ad network's error code and message.
 */
public class AdStep implements DiagnosisItem {
    public DiagnosisStep step;
    public String errorCode;
    public String errorMessage;

    @Override
    public DiagnosisStep getStep() {
        return step;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
