/*
 * Builds a signed SDK report and turns it into a URL query string. The constructor hashes the imei
 * and secret, keeps a random slice of the hex digest as the signature, and records where that
 * slice came from. toString serialises the object to JSON, flattens the nested ext and detail
 * objects into strings, and emits key=value pairs, dropping any whose value is empty.
 */
package app.params;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.Map;

import app.task.HashUtils;
import app.task.IdGenerator;

import org.json.JSONObject;

public class SdkParams extends BaseReportInfo {

    //字段的声明顺序决定了toString输出中参数的顺序
    public String channel;    //渠道号
    /**
     * Gson writes and reads this field under the key "time" rather than "timestamp".
     */
    @SerializedName(value = "time")
    public String timestamp;
    public String appKey2;
    public String userId;
    public String deviceId;//设备id
    public String nonce;
    public String secret;     //密钥
    public String signature;
    public String range;
    public String ext;


    public SdkParams(Context context) {
        super(context);
        setSource("xmsdk");
        // secret has no initializer, so here it holds whatever value it has before this
        // constructor body runs; the setters below have not been called yet.
        String signVal = HashUtils.toHexDigest((imei + "_" + secret).getBytes());
        //从摘要中随机截取一段作为签名，并记录截取的起点和长度
        int offset = IdGenerator.randomInt(20);
        int length = IdGenerator.randomInt(signVal.length() - offset);
        // substring needs 0 <= offset <= end <= signVal.length(), otherwise it throws. For
        // example, offset 5 and length 12 give characters 5 to 16 of the digest and range "5.12".
        int end = offset + length;
        String key = signVal.substring(offset, end);
        String range = offset + "." + length;
        setSignature(key);
        setRange(range);
        detail = new ReportDetail();
        // sdkVersion is filled with the current time in milliseconds, written as a decimal string.
        detail.sdkVersion = System.currentTimeMillis() + "";
        detail.packageName = context.getPackageName();
    }


    public String getDeviceId() {
        return deviceId;
    }

    public String getSecret() {
        return secret;
    }

    public String getChannel() {
        return channel;
    }

    public String getExt() {
        return ext;
    }

    public String getAppKey2() {
        return appKey2;
    }

    public String getUserId() {
        return userId;
    }

    public String getSignature() {
        return signature;
    }

    public String getRange() {
        return range;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppKey2(String appKey2) {
        this.appKey2 = appKey2;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The JSON comes from toJson in BaseReportInfo, so its keys and values depend on that
        // method.
        String json = toJson();
        JSONObject o = null;
        try {
            o = new JSONObject(json);
            //ext为对象时转成字符串存回
            JSONObject extObj = o.optJSONObject("ext");
            // When ext is anything other than a JSON object, including a plain string, it is
            // replaced by an empty string, and the loop below then leaves it out.
            if (extObj != null) {
                o.put("ext", extObj.toString());
            } else {
                o.put("ext", "");
            }
            JSONObject d = o.optJSONObject("detail");
            // detail is flattened the same way, so every value in the map below is a string.
            if (d != null) o.put("detail", d.toString());
            json = o.toString();
        } catch (Throwable e) {
            if (o != null) {
                o.remove("ext");
            }
            e.printStackTrace();
        }
        Gson gson = new Gson();
        // The JSON is read as a flat map of strings. With the default Gson map, the key order
        // follows the JSON text.
        Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // "&" is written only between two non-empty values, so skipped keys leave no stray
            // separators. For example, channel "a", userId "" and nonce "x y" give
            // "channel=a&nonce=x+y", because URLEncoder turns a space into "+".
            if (data.length() > 0 && !TextUtils.isEmpty(entry.getValue())) {
                data.append("&");
            }
            if (!TextUtils.isEmpty(entry.getValue())) {
                data.append(entry.getKey());
                data.append("=");
                try {
                    data.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (Throwable e) {
                    data.append("");
                    e.printStackTrace();
                }
            }
        }
        return data.toString();
    }
}
