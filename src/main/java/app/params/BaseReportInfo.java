/*
 * Base report whose public fields Gson serializes. The constructor fills device fields from the
 * ReportSdk listener and a token and version code from IdGenerator. report() hands the object to
 * ReportSdk.sendReport. toString flattens the JSON into an URL-encoded key=value string, and
 * subclasses set source and add their own fields.
 */
package app.params;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.gamecenter.reportsdk.ReportType;

import java.net.URLEncoder;
import java.util.Map;

import app.report.DeviceInfoProvider;
import app.report.ReportSdk;
import app.task.IdGenerator;

import org.json.JSONObject;

/**
 * 报告对象的基类，用于上报基础信息
 *
 */
public class BaseReportInfo {
    public String source;
    public String sdkName;
    public ReportDetail detail;
    public String appKey;
    public String gameId;
    /**
     * Field initializers run before any subclass constructor body, so subclasses read STATISTICS
     * here until they change it.
     */
    public ReportType reportType = ReportType.STATISTICS;
    public String eventName;

    public String deviceToken;
    public String version;
    /**
     * Serialized under the JSON key "IMEI" rather than the field name.
     */
    @SerializedName("IMEI")
    public String imei;
    public String carrier;
    /**
     * Serialized under the JSON key "3gmac".
     */
    @SerializedName("3gmac")
    public String gmac;
    public String userAgent;
    public String sdkVersionCode;

    public BaseReportInfo(Context context) {
        DeviceInfoProvider listener = ReportSdk.getInstance().getListener();
        // Without a listener the device fields stay null, and Gson's default output leaves null
        // fields out.
        if (listener != null) {
            version = listener.getDeviceInfo("ver");
            imei = listener.getDeviceInfo("imei");
            carrier = listener.getDeviceInfo("carrier");
            gmac = listener.getDeviceInfo("gmac");
            userAgent = listener.getDeviceInfo("ua");
        }
        // Each instance gets its own random token; the version code is turned into text by
        // concatenating it with "".
        deviceToken = IdGenerator.randomId();
        sdkVersionCode = IdGenerator.sdkVersionCode + "";
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public String getSdkName() {
        return sdkName;
    }

    public ReportDetail getDetail() {
        return detail;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getGameId() {
        return gameId;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public String getEventName() {
        return eventName;
    }

    public void report() {
        ReportSdk.getInstance().sendReport(this);
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public void setDetail(ReportDetail detail) {
        this.detail = detail;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * 通过GSON序列化对象
     */
    public String toJson() {
        // With the default Gson settings, null fields are omitted.
        return new Gson().toJson(this);
    }

    /**
     * Serializes to JSON, replaces a detail object with its JSON text, then parses the result as a
     * flat string map so nested values do not break it.
     */
    @Override
    public String toString() {
        String json = toJson();
        try {
            //detail为对象时转成字符串存回
            JSONObject o = new JSONObject(json);
            JSONObject d = o.optJSONObject("detail");
            if (d != null) o.put("detail", d.toString());
            json = o.toString();
        } catch (Throwable e) {
            // If this fails, json keeps the plain Gson output.
            e.printStackTrace();
        }
        // Numbers and booleans are read back as their text.
        Map<String, String> map = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A "&" is added only before a non-empty value once output exists. For example,
            // source=s, sdkName="" and gameId="1 2" give source=s&gameId=1+2.
            if (sb.length() > 0 && !TextUtils.isEmpty(entry.getValue())) {
                sb.append("&");
            }
            if (!TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append("=");
                try {
                    // Only the value is URL-encoded; the key is appended raw.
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
