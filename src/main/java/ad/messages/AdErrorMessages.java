/*
 * Turns an ad SDK error into user-facing Chinese text. Two methods key on the string
 * externalErrorCode, parsed to an int, and the other two key on the int errorCode.
 * describeLoadFailure and describeErrorCode each build one line saying what went wrong while
 * loading the labelled ad. describeExternalError and describeRecovery give numbered
 * troubleshooting steps for those same codes. Every method first offers its arguments to
 * PatchProxy and returns the patched result when one applies; otherwise the methods share no state
 * and can be called in any order.
 */
package ad.messages;

import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * Builds user-facing descriptions and troubleshooting tips for ad errors.
 */
public class AdErrorMessages {
    // Hot-patch redirect consulted by PatchProxy before each method body runs.
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Maps the external code to numbered steps, with fall-through cases sharing one tip set: "1",
     * "2001" and "300215" all yield the same two lines about ignoring the result or retrying later
     * on another device.
     */
    public static String describeExternalError(final MMAdError error) {
        // The arguments and the declared parameter and return types are passed to PatchProxy; when
        // the installed redirect supports this call, its result replaces the whole method body.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{error}, null, changeQuickRedirect, true, 12,
                new Class[]{MMAdError.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Without a code there is nothing to switch on, so the generic contact-support line is
        // returned; TextUtils.isEmpty treats null and zero-length strings alike.
        if (error == null || TextUtils.isEmpty(error.externalErrorCode)) {
            return "(1) 请联系米盟解决";
        }
        final StringBuilder tip = new StringBuilder();
        try {
            // A non-numeric code such as "abc", or a number outside int range, throws
            // NumberFormatException; the catch below turns that into the same contact-support
            // line.
            final int code = Integer.parseInt(error.externalErrorCode);
            switch (code) {
                case 3000:
                    tip.append("(1) 检查当前SDK版本是否大于1.7.8，如果不是及时升级\n");
                    tip.append("(2) 检查网络是否是弱网环境，请切换成移动网络之后再测试\n");
                    tip.append("(3) 首次下载广告资源耗时较长是正常现象，可再次重试");
                    break;
                case 2001:
                case 1:
                case 300215:
                    tip.append("(1) 正常逻辑，可以忽略\n");
                    tip.append("(2) 等一段时间或更换一台小米设备测试");
                    break;
                case 2002:
                    tip.append("(1) 当前使用的广告id调用了错误的米盟SDK方法\n");
                    break;
                case 300001:
                    tip.append("(1) 请确认广告位是否是已配置或配置正确\n");
                    tip.append("(2) 请确认广告位是否是开启状态");
                    break;
                case 6:
                case 4:
                    tip.append("(1) 检查网络是否打开\n");
                    tip.append("(2) 检查网络是否开启代理，请关闭代理或切换成移动网络之后再测试\n");
                    break;
                case 3:
                case 5:
                case 101:
                    tip.append("(1) 检查小米平台是否配置了广告位\n");
                    tip.append("(2) 检查广告位和小米平台配置的包名是否匹配正确\n");
                    tip.append("(3) 检查小米平台配置的广告位是否开启运行");
                    break;
                case 3008:
                    tip.append("(1) 检查确认当前广告是否为原生模板广告");
                    break;
                case 300250:
                case 300216:
                    tip.append("(1) 请更换小米设备测试");
                    break;
                // Any parsed code without its own case gets a pointer to the error-code
                // documentation plus contact advice.
                default:
                    tip.append("(1) 请参考对米盟对接文档中错误码说明\n");
                    tip.append("(2) 请联系米盟解决");
                    break;
            }
        } catch (Exception e) {
            return "(1) 请联系米盟解决";
        }
        return tip.toString();
    }

    /**
     * Returns a single line made of the prefix "(1) 加载", the label and "广告时，", followed by the
     * cause for the external code; a null label is concatenated as the text "null".
     */
    public static String describeLoadFailure(final MMAdError error, final String label) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{error, label}, null, changeQuickRedirect, true, 11,
                new Class[]{MMAdError.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // A missing code still yields a complete sentence with the label, ending in an
        // unknown-error phrase instead of a specific cause.
        if (error == null || TextUtils.isEmpty(error.externalErrorCode)) {
            return "(1) 加载" + label + "广告时，出现未知错误";
        }
        final StringBuilder tip = new StringBuilder("(1) 加载" + label
                + "广告时，");
        try {
            // Unlike describeExternalError, a parse failure here does not replace the prefix: the
            // catch appends the unknown-error text and the error's simple string to it.
            final int code = Integer.parseInt(error.externalErrorCode);
            switch (code) {
                case 3000:
                    tip.append("发现下载素材失败");
                    break;
                case 2001:
                    tip.append("请求成功，但无广告填充");
                    break;
                case 300001:
                    tip.append("发现这是个非法的广告位");
                    break;
                case 6:
                    tip.append("连接失败，出现未知异常");
                    break;
                case 4:
                    tip.append("连接失败，返回Http异常状态码");
                    break;
                case 3:
                    tip.append("请求失败，解析数据出现异常");
                    break;
                case 5:
                    tip.append("请求失败，返回的数据为Null");
                    break;
                case 101:
                    tip.append("请求失败，返回的数据中adInfos为Null");
                    break;
                case 3008:
                    tip.append("发现返回的h5Template字段为Null");
                    break;
                case 1:
                    tip.append("请求成功，但无合适的广告返回");
                    break;
                case 300215:
                    tip.append("发现请求频率过高");
                    break;
                case 300250:
                    tip.append("发现当前广告位达到了非小米设备的访问次数");
                    break;
                case 300216:
                    tip.append("发现当前设备限制");
                    break;
                default:
                    // Codes without a case append toSimpleString, so the raw error details remain
                    // visible to the reader.
                    tip.append("出现未知错误, 详情见: " + error.toSimpleString());
                    break;
            }
        } catch (Exception e) {
            tip.append("出现未知错误, 详情见: " + error.toSimpleString());
        }
        return tip.toString();
    }

    /**
     * Switches on the int errorCode rather than the external string, so no parsing or exception
     * handling is needed; only a null error short-circuits to the unknown-error sentence.
     */
    public static String describeErrorCode(MMAdError error, String label) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{error, label}, null, changeQuickRedirect, true, 13,
                new Class[]{MMAdError.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (error == null) {
            return "(1) 加载" + label + "广告时，出现未知错误";
        }
        final StringBuilder tip = new StringBuilder("(1) 加载" + label + "广告时，");
        // Every listed code is negative; for example, -2200 yields the prefix plus the
        // already-shown text. For -300 the error's simple string is appended, while unlisted codes
        // append the full toString.
        switch (error.errorCode) {
            case -2000:
                tip.append("广告渲染异常");
                break;
            case -2200:
                tip.append("广告已经展示过（一次广告请求只能展示一次）");
                break;
            case -2100:
                tip.append("广告已过期");
                break;
            case -1200:
                tip.append("未设置MMAdConfig.viewWidth和MMAdConfig.viewHeight");
                break;
            case -600:
                tip.append("未设置MMAdConfig.imageWidth和MMAdConfig.imageHeight");
                break;
            case -1100:
                tip.append("当前广告正在请求，结果还未返回，无需重复触发请求");
                break;
            case -800:
            case -700:
                tip.append("米盟广告SDK不支持此广告类型");
                break;
            case -200:
                tip.append("加载广告超时");
                break;
            case -100:
                tip.append("请求成功，但无合适的广告返回");
                break;
            case -300:
                tip.append("请求失败，详情见: " + error.toSimpleString());
                break;
            default:
                tip.append("出现未知错误, 详情见: " + error.toString());
                break;
        }
        return tip.toString();
    }

    /**
     * Gives numbered recovery steps for the same errorCode values that describeErrorCode names. A
     * null error falls back to the contact-support line.
     */
    public static String describeRecovery(MMAdError error, String label) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{error, label}, null, changeQuickRedirect, true, 14,
                new Class[]{MMAdError.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (error == null) {
            return "(1) 请联系米盟解决";
        }
        final StringBuilder tip = new StringBuilder();
        switch (error.errorCode) {
            case -2000:
                tip.append("(1) 请确保传入的Activity和Container不为Null");
                break;
            case -2100:
                tip.append("(1) 联系米盟重新激活此广告");
                break;
            case -2200:
                tip.append("(1) 请确保一个广告对象只展示一次");
                break;
            case -1200:
                tip.append("(1) 可参考米盟Demo中MMAdConfig.viewWidth和MMAdConfig.viewHeight的设置");
                break;
            case -600:
                tip.append("(1) 可参考米盟Demo中MMAdConfig.imageWidth和MMAdConfig.imageHeight的设置");
                break;
            case -1100:
                tip.append("(1) 可以忽略，稍后再重新尝试");
                break;
            case -800:
            case -700:
                tip.append("(1) 请联系米盟解决");
                break;
            // A load timeout gets three steps: check that the network is on, drop any proxy or
            // switch to mobile data, then reload.
            case -200:
                tip.append("(1) 检查网络是否打开\n");
                tip.append("(2) 检查网络是否开启代理，请关闭代理或切换成移动网络之后再测试\n");
                tip.append("(3) 重新加载");
                break;
            case -100:
                tip.append("(1) 正常逻辑，可以忽略\n");
                tip.append("(2) 等一段时间或更换一台小米设备测试");
                break;
            // -300 appends nothing, so for this code the method returns an empty string.
            case -300:
                break;
            default:
                // Any errorCode without its own case falls back to the contact-support line.
                tip.append("(1) 请联系米盟解决");
                break;
        }
        return tip.toString();
    }
}
