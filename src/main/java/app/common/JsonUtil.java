/*
 * Wraps org.json parsing and insertion so callers never see JSONException. Failures are logged
 * along with the offending text and replaced by an empty result.
 */
package app.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public final static String TAG = "HT_AD_" + JsonUtil.class.getSimpleName();

    public static JSONObject parseObject(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            AdLog.errorWithTagAndThrowable(TAG, "parse json fail, str=" + str, e);
        }
        // Malformed input yields an empty object, so callers cannot tell it apart from a valid
        // "{}".
        return new JSONObject();
    }

    public static JSONArray parseArray(String str) {
        try {
            return new JSONArray(str);
        } catch (JSONException e) {
            AdLog.errorWithTagAndThrowable(TAG, "parse json fail, str=" + str, e);
        }
        return new JSONArray();
    }

    public static void putJson(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            AdLog.errorWithTagAndThrowable(TAG, "parse json fail", e);
        }
    }
}
