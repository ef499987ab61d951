/*
 * Represents one statistics event and renders it either as a JSON string or as a URL query string
 * for reporting. A Builder fills a StatEventData, and build copies it into a new StatEvent through
 * copyFrom; instances also travel between components as Parcelables. Both renderers add only
 * non-empty fields and URL-encode most values. They merge common parameters from the ReportParams
 * singleton, attach the two-part token from XorCipher.buildToken and finish with the current time
 * in milliseconds.
 */
package app.report;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Calendar;

import app.task.XorCipher;

import org.json.JSONObject;

/**
 * The fields do not always match the report keys: client2, curPageId2 and cid2 are written under
 * the keys client, curPageid and cid.
 */
public class StatEvent extends ReportData {

    public String action;

    public String type;

    public String curPageId2;

    public String fuid;

    public String cid2;

    public String pvCode;

    public String path;

    public String otherPlatform;

    public String packageName;

    public String miPackageName;

    public String loginStatus;

    public String installType;

    public String iuid;

    public String client2;

    /**
     * Copies every field from the builder's data one to one, mapping client, curPageId and cid
     * onto their 2-suffixed fields, and sets the inherited created flag.
     */
    public void copyFrom(StatEventData data) {
        action = data.action;
        type = data.type;
        client2 = data.client;
        curPageId2 = data.curPageId;
        fuid = data.fuid;
        cid2 = data.cid;
        pvCode = data.pvCode;
        path = data.path;
        otherPlatform = data.otherPlatform;
        packageName = data.packageName;
        miPackageName = data.miPackageName;
        loginStatus = data.loginStatus;
        installType = data.installType;
        iuid = data.iuid;
        created = true;
    }

    /**
     * Builds a JSONObject whose ac key is always put, while other keys appear only when their
     * value is non-empty. Most values are URL-encoded; client is stored as is. Common parameters
     * from ReportParams are added before fuid, so if they contain a fuid key, this event's
     * non-empty fuid replaces it. Any Throwable is printed and the JSON built so far is returned.
     */
    @Override
    public String toJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ac", action);
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", URLEncoder.encode(type, "UTF-8"));
            }
            if (!TextUtils.isEmpty(client2)) {
                jsonObject.put("client", client2);
            }
            if (!TextUtils.isEmpty(curPageId2)) {
                jsonObject.put("curPageid", URLEncoder.encode(curPageId2, "UTF-8"));
            }
            if (!TextUtils.isEmpty(cid2)) {
                jsonObject.put("cid", URLEncoder.encode(cid2, "UTF-8"));
            }
            if (!TextUtils.isEmpty(pvCode)) {
                jsonObject.put("pvcode", URLEncoder.encode(pvCode, "UTF-8"));
            }
            if (!TextUtils.isEmpty(path)) {
                jsonObject.put("path", URLEncoder.encode(path, "UTF-8"));
            }
            if (!TextUtils.isEmpty(otherPlatform)) {
                jsonObject.put("otherplatform", URLEncoder.encode(otherPlatform, "UTF-8"));
            }

            if (!TextUtils.isEmpty(packageName)) {
                jsonObject.put("packagename", URLEncoder.encode(packageName, "UTF-8"));
            }

            if (!TextUtils.isEmpty(miPackageName)) {
                jsonObject.put("mipackagename", URLEncoder.encode(miPackageName, "UTF-8"));
            }

            if (!TextUtils.isEmpty(loginStatus)) {
                jsonObject.put("loginstatus", URLEncoder.encode(loginStatus, "UTF-8"));
            }

            if (!TextUtils.isEmpty(installType)) {
                jsonObject.put("installtype", URLEncoder.encode(installType, "UTF-8"));
            }

            if (!TextUtils.isEmpty(iuid)) {
                jsonObject.put("iuid", URLEncoder.encode(iuid, "UTF-8"));
            }

            ReportParams.getInstance().appendToJson(jsonObject);

            if (!TextUtils.isEmpty(fuid)) {
                jsonObject.put("fuid", URLEncoder.encode(fuid, "UTF-8"));
            }

            // The token is only attached when buildToken returns a non-empty array; its first two
            // elements become pp1 and pp2.
            String[] pp = XorCipher.buildToken(ReportParams.getInstance().uid, curPageId2, type);
            if (pp != null && pp.length > 0) {
                jsonObject.put("pp1", pp[0]);
                jsonObject.put("pp2", pp[1]);
            }

            // tm is the clock time at rendering, not at event creation.
            jsonObject.put("tm", Calendar.getInstance().getTimeInMillis());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Produces key=value pairs, each followed by '&', in a different order from toJson (fuid comes
     * right after cid), and ends with tm with no trailing separator. Example: action click and
     * type "a b" start the string as ac=click&type=a+b&, since URLEncoder turns a space into '+'.
     * action, client and iuid are appended without encoding, and a null action is appended as the
     * text null. Any Throwable is printed and the partial string is returned.
     */
    @Override
    public String toQueryString(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("ac=");
            builder.append(action);
            builder.append("&");

            if (!TextUtils.isEmpty(type)) {
                builder.append("type=");
                builder.append(URLEncoder.encode(type, "UTF-8"));
                builder.append("&");
            }

            if (!TextUtils.isEmpty(client2)) {
                builder.append("client=");
                builder.append(client2);
                builder.append("&");
            }

            if (!TextUtils.isEmpty(curPageId2)) {
                builder.append("curPageid=");
                builder.append(URLEncoder.encode(curPageId2, "UTF-8"));
                builder.append("&");
            }

            if (!TextUtils.isEmpty(cid2)) {
                builder.append("cid=");
                builder.append(URLEncoder.encode(cid2, "UTF-8"));
                builder.append("&");
            }

            if (!TextUtils.isEmpty(fuid)) {
                builder.append("fuid=");
                builder.append(URLEncoder.encode(fuid, "UTF-8"));
                builder.append("&");
            }

            if (!TextUtils.isEmpty(pvCode)) {
                builder.append("pvcode=");
                builder.append(URLEncoder.encode(pvCode, "UTF-8"));
                builder.append("&");
            }

            if (!TextUtils.isEmpty(path)) {
                builder.append("path=");
                builder.append(URLEncoder.encode(path, "UTF-8"));
                builder.append("&");
            }

            if (!TextUtils.isEmpty(otherPlatform)) {
                builder.append("otherplatform=");
                builder.append(URLEncoder.encode(otherPlatform, "UTF-8"));
                builder.append("&");
            }


            if (!TextUtils.isEmpty(packageName)) {
                builder.append("packagename=");
                builder.append(URLEncoder.encode(packageName, "UTF-8"));
                builder.append("&");
            }

            if (!TextUtils.isEmpty(miPackageName)) {
                builder.append("mipackagename=");
                builder.append(URLEncoder.encode(miPackageName, "UTF-8"));
                builder.append("&");
            }

            if (!TextUtils.isEmpty(loginStatus)) {
                builder.append("loginstatus=");
                builder.append(URLEncoder.encode(loginStatus, "UTF-8"));
                builder.append("&");
            }

            if (!TextUtils.isEmpty(installType)) {
                builder.append("installtype=");
                builder.append(URLEncoder.encode(installType, "UTF-8"));
                builder.append("&");
            }

            if (!TextUtils.isEmpty(iuid)) {
                builder.append("iuid=");
                builder.append(iuid);
                builder.append("&");
            }

            // The common parameters are appended verbatim after the event fields; the true
            // argument is passed through to ReportParams.
            builder.append(ReportParams.getInstance().buildQueryString(true));
            String[] pp = XorCipher.buildToken(ReportParams.getInstance().uid, curPageId2, type);
            if (pp != null && pp.length > 0) {
                builder.append("pp1=");
                builder.append(pp[0]);
                builder.append("&");
                builder.append("pp2=");
                builder.append(pp[1]);
                builder.append("&");
            }

            builder.append("tm=");
            builder.append(Calendar.getInstance().getTimeInMillis());

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return builder.toString();
    }


    public StatEvent() {
    }

    /**
     * Collects values into one StatEventData; each setter returns the builder for chaining. build
     * copies the current values into a new StatEvent, so later setter calls do not change events
     * already built, though a later build sees them.
     */
    public static class Builder {
        public StatEventData event;

        public Builder() {
            event = new StatEventData();
        }

        public Builder setAction(String action) {
            event.action = action;
            return this;
        }

        public Builder setClient(String client) {
            event.client = client;
            return this;
        }

        public Builder setCurPageId(String curPageId) {
            event.curPageId = curPageId;
            return this;
        }

        public Builder setFuid(String fuid) {
            event.fuid = fuid;
            return this;
        }

        public Builder setCid(String cid) {
            event.cid = cid;
            return this;
        }

        public Builder setIuid(String iuid) {
            event.iuid = iuid;
            return this;
        }

        public Builder setInstallType(String installType) {
            event.installType = installType;
            return this;
        }

        public Builder setMiPackageName(String miPackageName) {
            event.miPackageName = miPackageName;
            return this;
        }

        public Builder setOtherPlatform(String otherPlatform) {
            event.otherPlatform = otherPlatform;
            return this;
        }

        public Builder setPath(String path) {
            event.path = path;
            return this;
        }

        public Builder setPvCode(String pvCode) {
            event.pvCode = pvCode;
            return this;
        }

        public Builder setPackageName(String packageName) {
            event.packageName = packageName;
            return this;
        }


        public Builder setType(String type) {
            event.type = type;
            return this;

        }

        public Builder setLoginStatus(String loginStatus) {
            event.loginStatus = loginStatus;
            return this;
        }

        public StatEvent build() {
            StatEvent e = new StatEvent();
            e.copyFrom(event);
            return e;
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them: action, client2, type, then the
     * rest. Changing one order without the other shifts every later field.
     */
    public StatEvent(Parcel in) {
        action = in.readString();
        client2 = in.readString();
        type = in.readString();
        curPageId2 = in.readString();
        fuid = in.readString();
        cid2 = in.readString();
        pvCode = in.readString();
        path = in.readString();
        otherPlatform = in.readString();
        packageName = in.readString();
        miPackageName = in.readString();
        loginStatus = in.readString();
        installType = in.readString();
        iuid = in.readString();

    }

    /**
     * Lets Android recreate StatEvent instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<StatEvent> CREATOR = new Parcelable.Creator<StatEvent>() {

        @Override
        public StatEvent createFromParcel(Parcel source) {
            return new StatEvent(source);
        }

        @Override
        public StatEvent[] newArray(int size) {
            return new StatEvent[size];
        }
    };


    /**
     * Writes the fields as strings in the fixed order the Parcel constructor reads back; state
     * held by ReportData, such as created, is not written here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(client2);
        dest.writeString(type);
        dest.writeString(curPageId2);
        dest.writeString(fuid);
        dest.writeString(cid2);
        dest.writeString(pvCode);
        dest.writeString(path);
        dest.writeString(otherPlatform);
        dest.writeString(packageName);
        dest.writeString(miPackageName);
        dest.writeString(loginStatus);
        dest.writeString(installType);
        dest.writeString(iuid);
    }

}
