/*
 * Lets any recorded diagnosis expose its step, which MediationDiagnosis.indexOfItem compares to
 * spot duplicates.
 */
package ad.messages;

import com.xiaomi.ad.common.diagnosis.DiagnosisStep;

public interface DiagnosisItem {

    DiagnosisStep getStep();
}
