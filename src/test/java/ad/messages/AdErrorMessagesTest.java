/*
 * Checks the texts that AdErrorMessages builds from MMAdError values through its four describe
 * methods. Each text is numbered from (1), with further steps joined by newlines. The tests cover
 * codes that have their own text, null errors and missing codes, and unknown or non-numeric codes.
 * Those fall back either to a shared contact text or to an unknown-error line with the error's
 * fields appended.
 */
package ad.messages;

import static ad.messages.AdErrorMessages.describeErrorCode;
import static ad.messages.AdErrorMessages.describeExternalError;
import static ad.messages.AdErrorMessages.describeLoadFailure;
import static ad.messages.AdErrorMessages.describeRecovery;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.xiaomi.ad.mediation.MMAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric supplies Android framework classes on the JVM for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdErrorMessagesTest {
    private static final String CONTACT = "(1) 请联系米盟解决";

    /**
     * Builds an error whose main code is -300 and whose external code string is the one under
     * test.
     */
    private static MMAdError ext(String code) {
        return new MMAdError(-300, code, "m");
    }

    /**
     * Builds an error with the given main code and a fixed external code.
     */
    private static MMAdError err(int code) {
        return new MMAdError(code, "7", "m");
    }

    @Test
    public void listedCodesGiveTheirTexts() {
        assertEquals("(1) 检查确认当前广告是否为原生模板广告", describeExternalError(ext("3008")));
        // Codes 2001 and 300215 must map to the same text.
        assertEquals(describeExternalError(ext("2001")), describeExternalError(ext("300215")));
        assertEquals("(1) 正常逻辑，可以忽略\n(2) 等一段时间或更换一台小米设备测试", describeExternalError(ext("1")));
        assertEquals("(1) 加载banner广告时，请求成功，但无广告填充", describeLoadFailure(ext("2001"), "banner"));
        assertEquals("(1) 加载banner广告时，连接失败，返回Http异常状态码", describeLoadFailure(ext("4"), "banner"));
        assertEquals("(1) 加载激励广告时，加载广告超时", describeErrorCode(err(-200), "激励"));
        assertEquals("(1) 加载激励广告时，米盟广告SDK不支持此广告类型", describeErrorCode(err(-700), "激励"));
        assertEquals("(1) 请确保一个广告对象只展示一次", describeRecovery(err(-2200), "激励"));
        assertEquals("(1) 检查网络是否打开\n(2) 检查网络是否开启代理，请关闭代理或切换成移动网络之后再测试\n(3) 重新加载",
                describeRecovery(err(-200), "激励"));
    }

    @Test
    public void nullErrorsAndMissingCodesFallBack() {
        assertEquals(CONTACT, describeExternalError(null));
        // An empty external code falls back the same way as a null error.
        assertEquals(CONTACT, describeExternalError(ext("")));
        assertEquals("(1) 加载banner广告时，出现未知错误", describeLoadFailure(null, "banner"));
        assertEquals("(1) 加载banner广告时，出现未知错误", describeLoadFailure(ext(null), "banner"));
        assertEquals("(1) 加载banner广告时，出现未知错误", describeErrorCode(null, "banner"));
        assertEquals(CONTACT, describeRecovery(null, "banner"));
    }

    @Test
    public void unknownAndNonNumericCodesFallBack() {
        assertEquals(CONTACT, describeExternalError(ext("abc")));
        // A numeric but unlisted code gets a different text from a non-numeric one.
        assertEquals("(1) 请参考对米盟对接文档中错误码说明\n(2) 请联系米盟解决", describeExternalError(ext("999")));
        String detail = "errorCode=-300,externalErrorCode=abc,errorMessage=m";
        assertEquals("(1) 加载banner广告时，出现未知错误, 详情见: " + detail, describeLoadFailure(ext("abc"), "banner"));
        assertEquals("(1) 加载banner广告时，出现未知错误, 详情见: errorCode=-300,externalErrorCode=999,errorMessage=m",
                describeLoadFailure(ext("999"), "banner"));
        // Here the details come from MMAdError's toString, braces included, while the -300 case
        // below lists bare fields.
        assertEquals("(1) 加载b广告时，出现未知错误, 详情见: MMAdError{errorCode=-1,externalErrorCode=7,errorMessage=m}",
                describeErrorCode(err(-1), "b"));
        assertEquals("(1) 加载b广告时，请求失败，详情见: errorCode=-300,externalErrorCode=7,errorMessage=m",
                describeErrorCode(err(-300), "b"));
        assertEquals(CONTACT, describeRecovery(err(-1), "b"));
        // Code -300 has no recovery text and yields an empty string, unlike an unknown code.
        assertEquals("", describeRecovery(err(-300), "b"));
    }
}
