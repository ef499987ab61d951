/*
 * Holds device and user fields in a shared singleton and serializes them for reports, either as a
 * URL query fragment or by adding them to a JSON object. setFields fills all fields at once; the
 * two serializers read them afterwards. Both skip empty or null fields and URL-encode each value
 * as UTF-8. appVersion is stored but written by neither serializer.
 */
package app.report;

import android.text.TextUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ReportParams
{

  public String uid;

  public String userId;

  public String fuid;

  public String carrier;

  public String mnc;

  public String os;

  public String ua;

  public String version;
  /**
   * app 版本
   *
   */
  public String appVersion;

  public static ReportParams instance;

  /**
   * Creates the shared instance lazily on the first call, with no locking.
   */
  public static ReportParams getInstance() {
    if (instance == null) {
      instance = new ReportParams();
    }
    return instance;
  }

  /**
   * Appends each non-empty field as name=value& in a fixed order, so the result always ends with
   * "&" unless it is empty. For example, uid "a b" and os "9" with all other fields empty give
   * "uid=a+b&os=9&". Passing true leaves fuid out. If encoding throws, the text built so far is
   * returned.
   */
  public String buildQueryString(boolean excludeFuid) {
    StringBuilder builder = new StringBuilder();
    try {
      if (!TextUtils.isEmpty(uid)) {
        builder.append("uid=").append(URLEncoder.encode(uid, "UTF-8")).append("&");
      }
      if (!TextUtils.isEmpty(userId)) {
        builder.append("userId=").append(URLEncoder.encode(userId, "UTF-8")).append("&");
      }
      if (!excludeFuid && !TextUtils.isEmpty(fuid)) {
        builder.append("fuid=").append(URLEncoder.encode(fuid, "UTF-8")).append("&");
      }
      if (!TextUtils.isEmpty(carrier)) {
        builder.append("carrier=").append(URLEncoder.encode(carrier, "UTF-8")).append("&");
      }
      if (!TextUtils.isEmpty(mnc)) {
        builder.append("mnc=").append(URLEncoder.encode(mnc, "UTF-8")).append("&");
      }
      if (!TextUtils.isEmpty(os)) {
        builder.append("os=").append(URLEncoder.encode(os, "UTF-8")).append("&");
      }
      if (!TextUtils.isEmpty(ua)) {
        builder.append("ua=").append(URLEncoder.encode(ua, "UTF-8")).append("&");
      }
      if (!TextUtils.isEmpty(version)) {
        builder.append("version=").append(URLEncoder.encode(version, "UTF-8")).append("&");
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return builder.toString();
  }

  /**
   * Does nothing for a null object. Every key except fuid overwrites any existing value; fuid is
   * added only when the object lacks one. Values are stored URL-encoded, the same as in the query
   * form.
   */
  public void appendToJson(JSONObject object) {
    if (object == null) {
      return;
    }
    try {
      if (!TextUtils.isEmpty(uid)) {
        object.put("uid", URLEncoder.encode(uid, "UTF-8"));
      }
      if (!TextUtils.isEmpty(userId)) {
        object.put("userId", URLEncoder.encode(userId, "UTF-8"));
      }
      if (!TextUtils.isEmpty(fuid) && !object.has("fuid")) {
        object.put("fuid", URLEncoder.encode(fuid, "UTF-8"));
      }
      if (!TextUtils.isEmpty(carrier)) {
        object.put("carrier", URLEncoder.encode(carrier, "UTF-8"));
      }
      if (!TextUtils.isEmpty(mnc)) {
        object.put("mnc", URLEncoder.encode(mnc, "UTF-8"));
      }
      if (!TextUtils.isEmpty(os)) {
        object.put("os", URLEncoder.encode(os, "UTF-8"));
      }
      if (!TextUtils.isEmpty(ua)) {
        object.put("ua", URLEncoder.encode(ua, "UTF-8"));
      }
      if (!TextUtils.isEmpty(version)) {
        object.put("version", URLEncoder.encode(version, "UTF-8"));
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Assigns all nine fields as given, including nulls, which the serializers then skip.
   */
  public void setFields(String uid, String userId, String fuid, String carrier, String mnc, String os, String ua, String version, String appVersion) {
    this.uid = uid;
    this.userId = userId;
    this.fuid = fuid;
    this.carrier = carrier;
    this.mnc = mnc;
    this.os = os;
    this.ua = ua;
    this.version = version;
    this.appVersion = appVersion;
  }
}
