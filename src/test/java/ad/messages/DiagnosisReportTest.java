/*
 * Exercises the mediation diagnosis feature under Robolectric. Broadcasts switch diagnosis mode on
 * and off and request a report, while DiagnosisLogger write methods record init, config, DSP and
 * ad-load steps into the shared MediationDiagnosis instance. runDiagnosis turns those steps into a
 * numbered report logged under the instance's tag, and the tests read it back from ShadowLog. The
 * tests check step markers ❶ to ❺ together with their reasons and suggestions, and check that a
 * failing step ends the report before any later marker appears.
 */
package ad.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.util.AppContext;
import com.xiaomi.ad.common.diagnosis.DiagnosisStep;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiagnosisReportTest {
    /**
     * Taken from MediationDiagnosis so that the log lookups use the same tag the report is written
     * under.
     */
    private static final String TAG = MediationDiagnosis.TAG;
    private Application app;
    private MediationDiagnosis d;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        d = MediationDiagnosis.getInstance();
        // The instance outlives each test, so its prefs, init status, DSP flag and all step
        // collections are reset here. Without this, steps recorded by one test would show up in
        // the next test's report.
        d.prefs = null;
        d.initStatus = null;
        d.externalDspReady = false;
        d.appIdSteps.clear();
        d.adSteps.clear();
        d.dspSteps.clear();
        d.adErrors.clear();
        // Passing true turns recording on for every test; nothingIsRecordedOrPrintedWhenNotDebug
        // re-inits with false.
        DiagnosisLogger.init(app, true);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper runs the registered receivers before this returns, so their
        // effects can be asserted right after the call.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private String report() {
        MediationDiagnosis.runDiagnosis(d);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(TAG);
        // Takes only the newest entry for the tag, so each report must arrive as a single log
        // message.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void broadcastsSwitchFlagAndPrintReport() throws Exception {
        // Android 14 refuses init's receiver (no exported flag) for an app that targets 34 or more.
        assertTrue(app.getApplicationInfo().targetSdkVersion < 34);
        assertFalse(DiagnosisLogger.isDiagnosisEnabled());
        broadcast(MediationDiagnosis.ACTION_ENABLE);
        assertTrue(DiagnosisLogger.isDiagnosisEnabled());
        assertTrue(AppContext.checkAvailable());
        // Enabling also stores the switch value in the "_mi_ds" preferences, where it persists
        // beyond the broadcast.
        assertEquals("_mi_open", app.getSharedPreferences("_mi_ds", 0).getString("_mi_ds_sw", null));

        broadcast(MediationDiagnosis.ACTION_DIAGNOSIS);
        // The report is polled for rather than read once, checking every 10 ms for up to 5000 ms
        // for a message carrying the report heading.
        long end = System.currentTimeMillis() + 5000;
        String msg = null;
        while (msg == null && System.currentTimeMillis() < end) {
            msg = ShadowLog.getLogsForTag(TAG).stream().map(l -> l.msg)
                    .filter(m -> m.contains("诊断报告")).findFirst().orElse(null);
            Thread.sleep(10);
        }
        assertTrue(msg.contains("❶ 米盟SDK初始化成功") && msg.contains("❸ 拉取广告配置成功"));
        assertTrue(msg.contains("❹ 外部DSP初始化成功") && msg.contains("非常棒，您的广告可以正常加载了"));

        broadcast(MediationDiagnosis.ACTION_DISABLE);
        assertFalse(DiagnosisLogger.isDiagnosisEnabled());
        assertFalse(AppContext.checkAvailable());
    }

    @Test
    public void testAppIdStopsReportAtInit() {
        // An init status built with the test app id makes step ❶ fail, and the report stops there
        // with the AppId suggestion.
        DiagnosisLogger.writeInitMessage(AdStatus.of(MediationDiagnosis.TEST_APP_ID, true, "l"));
        String msg = report();
        assertTrue(msg.contains("❶ 米盟SDK初始化失败") && msg.contains("测试环境AppId: YOUR_TEST_APP_ID"));
        assertTrue(msg.contains("(1) 使用正确的AppId") && !msg.contains("❷"));
    }

    @Test
    public void configStepsListReasonsAndSuggestions() {
        // The connect exception is recorded against the AppId config server, so the reason text is
        // followed by the exception's toString.
        DiagnosisLogger.writeConfigMessageByServer("UpidToAppidServer",
                DiagnosisMessage.forError(DiagnosisStep.KEY_EXCEPTION_WHEN_CONNECT, new IOException("boom")));
        String msg = report();
        assertTrue(msg.contains("❷ 拉取AppId配置失败\n原因1:\n" + DiagnosisStep.KEY_EXCEPTION_WHEN_CONNECT.getErrorReason()
                + "java.io.IOException: boom"));
        assertTrue(msg.contains("建议1:\n" + DiagnosisStep.KEY_EXCEPTION_WHEN_CONNECT.getSuggest()) && !msg.contains("❸"));

        // With the AppId messages cleared, step ❷ passes and the report goes on to the ad config
        // step ❸.
        DiagnosisLogger.clearAppIdConfigMessages();
        // the same step twice is kept once
        DiagnosisLogger.writeAdConfigMessage(DiagnosisMessage.forStep(DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL));
        DiagnosisLogger.writeAdConfigMessage(DiagnosisMessage.forStep(DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL));
        msg = report();
        // The absence of a second numbered reason confirms that the duplicate step was dropped.
        assertTrue(msg.contains("❷ 拉取AppId配置成功\n❸ 拉取广告配置失败\n原因1:\n"
                + DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL.getErrorReason()) && !msg.contains("原因2"));
    }

    @Test
    public void dspAndAdLoadErrorsAreReportedUntilCleared() {
        // A failed SDK init message fails step ❹ (external DSP), so the closing verdict is
        // negative and ❺ is never reached.
        DiagnosisLogger.writeSdkInitMessage(DiagnosisMessage.forStep(DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL));
        String msg = report();
        assertTrue(msg.contains("❹ 外部DSP初始化失败") && msg.contains("非常遗憾") && !msg.contains("❺"));
        // The DSP steps are cleared directly so that ❹ passes and the ad-load step becomes the one
        // under test.
        d.dspSteps.clear();

        DiagnosisLogger.recordAdStartLoad();
        AdStep step = new AdStep();
        step.step = DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL;
        // One failed step for the "banner" ad gives a failure count of 1 and a section headed by
        // that ad name.
        DiagnosisLogger.recordAdLoadMessage("banner", step);
        msg = report();
        assertTrue(msg.contains("❺ 加载广告一共失败1条, 详情如下：\n~~~~~~~广告banner加载失败~~~~~~~\n原因1:\n"
                + step.step.getErrorReason() + "\n建议1:\n" + step.step.getSuggest()));

        // Once the banner's errors are cleared, ❺ reports success.
        DiagnosisLogger.clearAdLoadMessage("banner");
        msg = report();
        assertTrue(msg.contains("❺ 加载广告成功") && msg.contains("非常棒"));
    }

    @Test
    public void nothingIsRecordedOrPrintedWhenNotDebug() {
        // Re-initing with false disables recording: the writes below leave the instance untouched
        // and runDiagnosis logs nothing.
        DiagnosisLogger.init(app, false);
        DiagnosisLogger.writeAdConfigMessage(DiagnosisMessage.forStep(DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL));
        DiagnosisLogger.recordAdStartLoad();
        assertTrue(d.adSteps.isEmpty());
        assertFalse(d.externalDspReady);
        MediationDiagnosis.runDiagnosis(d);
        assertTrue(ShadowLog.getLogsForTag(TAG).isEmpty());
    }
}
