/*
 * Report with source "bid522" that reshapes the base fields. The device id moves to userKey under
 * the key "imei"; IMEI, deviceToken and reportType are cleared so Gson omits them; a detail
 * holding the package name is attached. toString repeats the base flattening and adds handling of
 * "ext".
 */
package app.params;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * bid522 上报信息
 *
 */
public class Bid522ReportInfo extends BaseReportInfo {
    public String sdkBuild;
    /**
     * Lowercase "imei" differs from the base key "IMEI". Gson rejects a class in which two fields
     * share one serialized name.
     */
    @SerializedName("imei")
    public String userKey;
    public String sessionKey;
    public String channelKey;
    public String appSecret;
    public String userTag;


    public Bid522ReportInfo(Context context) {
        super(context);
        setSource("bid522");
        // The copy must come before imei is cleared, or userKey would always be null.
        userKey = imei;
        imei = null;
        deviceToken = null;
        // A null report type is left out of the JSON.
        setReportType(null);
        ReportDetail detail = new ReportDetail();
        // Needs a non-null context.
        detail.packageName = context.getPackageName();
        setDetail(detail);
    }

    public String getUserKey() {
        return userKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Writes userKey, not the base imei field.
     */
    public void setImei(String imei) {
        this.userKey = imei;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getSdkBuild() {
        return sdkBuild;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public void setSdkBuild(String sdkBuild) {
        this.sdkBuild = sdkBuild;
    }


    @Override
    public String toString() {
        String json = toJson();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            JSONObject extJObject = jObject.optJSONObject("ext");
            if (extJObject != null) {
                // An ext object becomes its JSON text so the map parse below sees only strings.
                jObject.put("ext", extJObject.toString());
            } else {
                // 没有 ext 时统一为空串
                jObject.put("ext", "");
            }
            JSONObject d = jObject.optJSONObject("detail");
            if (d != null) jObject.put("detail", d.toString());
            json = jObject.toString();
        } catch (Throwable e) {
            if (jObject != null) {
                // Removes ext from the object only; json is not reassigned in this branch.
                jObject.remove("ext");
            }
            e.printStackTrace();
        }
        Map<String, String> map = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0 && !TextUtils.isEmpty(entry.getValue())) {
                sb.append("&");
            }
            if (!TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append("=");
                try {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (Throwable e) {
                    sb.append("");
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
