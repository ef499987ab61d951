/*
 * Holds one analytics event as public fields and turns it into either a JSON string or a URL query
 * string for sending. Callers usually fill a ReportFields through the nested Builder, whose
 * build() copies it into a new object with populateFrom and marks it created. toJson and
 * toQueryString apply the same defaults and encodings, add the shared parameters from the
 * ReportParams singleton, a pp1/pp2 pair from XorCipher and a timestamp, and write their defaults
 * back into the fields. submit and send hand the object to the ReportSdk singleton, and the
 * Parcelable members carry it through a Parcel in a fixed field order.
 */
package app.report;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.gamecenter.reportsdk.ReportType;

import java.net.URLEncoder;
import java.util.Calendar;

import app.task.StringCodec;
import app.task.XorCipher;

import org.json.JSONObject;

/**
 * 上报对象
 */
public class ReportData implements Parcelable {

    /**
     * id, like clientSource, extraInfo, extraInfo2, sourceExtra and ttExtra, only travels through
     * the Parcel; neither toJson nor toQueryString outputs it.
     */
    public String id;

    /**
     * Sent as "ac"; an empty value becomes ReportChannels.GAMECENTER when serialized.
     */
    public String appCode;

    public ReportType reportType;

    public String origin;

    public String client;

    public String clientSource;

    public String extraInfo;

    public String extraInfo2;

    public String sourceExtra;

    public String from;

    public String fromId;

    public String fromLabel;

    public String curPage;

    public String curPageId;

    public String position;

    public String adId;

    public String ttExtra;

    public String tt;

    public String cid;

    /**
     * When non-empty, sent as "type" in place of reportType's string.
     */
    public String typeOverride;

    public String cv;

    public String moduleId;

    /**
     * Sent under the key curPagePkgName.
     */
    public String pagePackageName;

    public String trace;
    /**
     * Set only by populateFrom; send() checks it in debug mode, while submit() ignores it. It is
     * not written to the Parcel, so an object rebuilt through CREATOR starts with false.
     */
    public boolean created = false;

    /**
     * Used by Builder.build(); every field starts null and created starts false until populateFrom
     * runs.
     */
    public ReportData(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method but not the other shifts every later value into the wrong field.
     */
    public ReportData(Parcel in) {
        this.id = in.readString();
        this.appCode = in.readString();
        // reportType travels as its ordinal, and writeToParcel writes -1 for null, so the value
        // read back depends on how ReportType.fromInt treats that ordinal.
        this.reportType = ReportType.fromInt(in.readInt());
        this.origin = in.readString();
        this.client = in.readString();
        this.clientSource = in.readString();
        this.extraInfo = in.readString();
        this.extraInfo2 = in.readString();
        this.sourceExtra = in.readString();
        this.from = in.readString();
        this.fromId = in.readString();
        this.fromLabel = in.readString();
        this.curPage = in.readString();
        this.curPageId = in.readString();
        this.position = in.readString();
        this.adId = in.readString();
        this.ttExtra = in.readString();
        this.tt = in.readString();
        this.cid = in.readString();
        this.typeOverride = in.readString();
        this.cv = in.readString();
        this.moduleId = in.readString();
        this.trace = in.readString();
        this.pagePackageName = in.readString();
    }

    /**
     * Copies the collected values, overwriting each listed field even with null; fields this
     * method does not copy (id, clientSource, extraInfo, extraInfo2, sourceExtra, ttExtra,
     * typeOverride, cv) keep whatever they held.
     */
    public void populateFrom(ReportFields params) {
        // A null appCode or reportType falls back to the gamecenter channel and STATISTICS, so a
        // built event always has both set.
        this.appCode = params.appCode != null ? params.appCode : ReportChannels.GAMECENTER;
        this.reportType = params.reportType != null ? params.reportType : ReportType.STATISTICS;
        this.client = params.client;
        this.from = params.from;
        this.fromId = params.fromId;
        this.fromLabel = params.fromLabel;
        this.curPage = params.curPage;
        this.curPageId = params.curPageId;
        this.position = params.position;
        this.cid = params.cid;
        this.tt = params.tt;
        this.moduleId = params.moduleId;
        this.trace = params.trace;
        this.pagePackageName = params.pagePackageName;
        this.adId = params.adId;
        // origin is the only field copied conditionally: a null or empty value keeps this object's
        // current origin, leaving toJson or toQueryString to resolve it later.
        if(!TextUtils.isEmpty(params.origin)) {
            this.origin = params.origin;
        }
        created = true;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getClient() {return client;}


    /**
     * Optional fields are added only when non-empty, and most string values are URL-encoded as
     * UTF-8 even inside JSON, while client, tt and moduleId go in as they are. Any Throwable is
     * printed and swallowed, so the caller gets whatever keys were put before the failure, at
     * worst "{}".
     */
    public String toJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            // Defaults are written back into the fields, not only into the output, so after this
            // call appCode, reportType and origin hold the values that were sent.
            if (TextUtils.isEmpty(appCode)) {
                appCode = ReportChannels.GAMECENTER;
            }
            json.put("ac", appCode);
            // typeOverride changes only the "type" value; the token further down is still derived
            // from reportType.
            if (!TextUtils.isEmpty(typeOverride)) {
                json.put("type", typeOverride);
            } else {
                if (reportType == null) {
                    reportType = ReportType.STATISTICS;
                }
                json.put("type", reportType.toString());
            }

            if (!TextUtils.isEmpty(adId)) {
                json.put("adId", URLEncoder.encode(adId, "UTF-8"));
            }
            if (!TextUtils.isEmpty(cv)) {
                json.put("cv", URLEncoder.encode(cv, "UTF-8"));
            }

            // origin is resolved in three steps: the field, then the value OriginPrefs returns for
            // this context, then the literal "other". Example: field null and nothing stored gives
            // origin=other, which is also kept in the field.
            if (TextUtils.isEmpty(origin)) {
                origin = OriginPrefs.getOrigin(context);
            }
            if (TextUtils.isEmpty(origin)) {
                origin = "other";
            }
            json.put("origin", URLEncoder.encode(origin, "UTF-8"));


            if (!TextUtils.isEmpty(client)) {
                json.put("client", client);
            }
            if (!TextUtils.isEmpty(from)) {
                json.put("from", URLEncoder.encode(from, "UTF-8"));
            }

            if (!TextUtils.isEmpty(fromId)) {
                json.put("fromId", URLEncoder.encode(fromId, "UTF-8"));
            }

            if (!TextUtils.isEmpty(fromLabel)) {
                json.put("fromLabel", URLEncoder.encode(fromLabel, "UTF-8"));
            }
            if (!TextUtils.isEmpty(curPage)) {
                // A curPage starting with "http" (which also covers "https") is replaced by
                // StringCodec's encoding of its UTF-8 bytes before URL-encoding, and the
                // replacement is stored in the field, so a later call starts from the encoded
                // value.
                if (curPage.startsWith("http") || curPage.startsWith("https")) {
                    curPage = StringCodec.encodeBytes(curPage.getBytes("UTF-8"));
                }
                json.put("curPage", URLEncoder.encode(curPage, "UTF-8"));
            }
            if (!TextUtils.isEmpty(curPageId)) {
                json.put("curPageId", URLEncoder.encode(curPageId, "UTF-8"));
            }
            if (!TextUtils.isEmpty(position)) {
                json.put("position", URLEncoder.encode(position, "UTF-8"));
            }
            if (!TextUtils.isEmpty(tt)) {
                json.put("tt", tt);
            }
            if (!TextUtils.isEmpty(moduleId)) {
                json.put("moduleId", moduleId);
            }
            if (!TextUtils.isEmpty(trace)) {
                json.put("trace", URLEncoder.encode(trace, "UTF-8"));
            }
            if (!TextUtils.isEmpty(pagePackageName)) {
                json.put("curPagePkgName", URLEncoder.encode(pagePackageName, "UTF-8"));
            }
            // Shared parameters from the ReportParams singleton are added after the event's own
            // fields and before cid.
            ReportParams.getInstance().appendToJson(json);
            if(!TextUtils.isEmpty(cid)){
                json.put("cid", URLEncoder.encode(cid,"UTF-8"));
            }
            // The pp1/pp2 pair is derived from the shared uid, curPageId and the report type's
            // string (STATISTICS when null); typeOverride takes no part.
            String[] token = XorCipher.buildToken(ReportParams.getInstance().uid,  curPageId, (reportType != null ? reportType : ReportType.STATISTICS).toString());
            // A null or empty result leaves pp1 and pp2 out; otherwise only the first two entries
            // are used.
            if (token != null && token.length > 0) {
                json.put("pp1", token[0]);
                json.put("pp2", token[1]);
            }
            // tm is the current time in milliseconds at serialization, not at event creation.
            json.put("tm", Calendar.getInstance().getTimeInMillis());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public ReportType getReportType() {
        return reportType;
    }

    /**
     * Emits the same fields as toJson, in the same order, as key=value pairs joined by '&',
     * writing the same defaults back into the fields. Example: with only curPageId "p1" set and no
     * stored origin, the output starts "ac=gamecenter&type=" plus STATISTICS's string, then
     * "&origin=other&curPageId=p1&", then the shared parameters, the token pair and tm. On error
     * the partial string built so far is returned.
     */
    public String toQueryString(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            // put AppCode
            if (TextUtils.isEmpty(appCode)) {
                appCode = ReportChannels.GAMECENTER;
            }
            // Every pair before the tail ends with '&' so the next can follow directly; tm comes
            // last with no trailing '&'.
            builder.append("ac=").append(appCode).append("&");
            if (!TextUtils.isEmpty(typeOverride)) {
                builder.append("type=" + typeOverride).append("&");
            } else {
                if (reportType == null) {
                    reportType = ReportType.STATISTICS;
                }
                builder.append("type=" + reportType.toString()).append("&");
            }


            if (!TextUtils.isEmpty(adId)) {
                builder.append("adId=").append(URLEncoder.encode(adId, "UTF-8")).append("&");
            }
            if (!TextUtils.isEmpty(cv)) {
                builder.append("cv=").append(URLEncoder.encode(cv, "UTF-8")).append("&");
            }

            if (TextUtils.isEmpty(origin)) {
                origin = OriginPrefs.getOrigin(context);
            }
            if (TextUtils.isEmpty(origin)) {
                origin = "other";
            }
            builder.append("origin=").append(URLEncoder.encode(origin, "UTF-8")).append("&");

            if (!TextUtils.isEmpty(client)) {
                builder.append("client=" + client).append("&");
            }
            if (!TextUtils.isEmpty(from)) {
                builder.append("from=").append(URLEncoder.encode(from, "UTF-8")).append("&");
            }
            if (!TextUtils.isEmpty(fromId)) {
                builder.append("fromId=").append(URLEncoder.encode(fromId, "UTF-8")).append("&");
            }

            if (!TextUtils.isEmpty(fromLabel)) {
                builder.append("fromLabel=").append(URLEncoder.encode(fromLabel, "UTF-8")).append("&");
            }
            if (!TextUtils.isEmpty(curPage)) {
                if (curPage.startsWith("http") || curPage.startsWith("https")) {
                    curPage = StringCodec.encodeBytes(curPage.getBytes("UTF-8"));
                }
                builder.append("curPage=").append(URLEncoder.encode(curPage, "UTF-8")).append("&");
            }
            if (!TextUtils.isEmpty(curPageId)) {
                builder.append("curPageId=").append(URLEncoder.encode(curPageId, "UTF-8")).append("&");
            }
            if (!TextUtils.isEmpty(position)) {
                builder.append("position=").append(URLEncoder.encode(position, "UTF-8")).append("&");
            }
            if (!TextUtils.isEmpty(tt)) {
                builder.append("tt=").append(tt).append("&");
            }
            if (!TextUtils.isEmpty(moduleId)) {
                builder.append("moduleId=").append(moduleId).append("&");
            }
            if (!TextUtils.isEmpty(trace)) {
                builder.append("trace=").append(URLEncoder.encode(trace, "UTF-8")).append("&");
            }
            if (!TextUtils.isEmpty(pagePackageName)) {
                builder.append("curPagePkgName=").append(URLEncoder.encode(pagePackageName, "UTF-8")).append("&");
            }
            // The shared parameter string is inserted as returned, so the separator before cid
            // depends on what buildQueryString(false) produces.
            builder.append(ReportParams.getInstance().buildQueryString(false));
            if(!TextUtils.isEmpty(cid)){
                // Unlike in toJson, cid is appended here without URL-encoding.
                builder.append("cid=" + cid).append("&");
            }
            String[] token = XorCipher.buildToken(ReportParams.getInstance().uid,  curPageId, (reportType != null ? reportType : ReportType.STATISTICS).toString());
            if (token != null && token.length > 0) {
                builder.append("pp1").append("=").append(token[0]).append("&");
                builder.append("pp2").append("=").append(token[1]).append("&");
            }
            builder.append("tm").append("=").append(Calendar.getInstance().getTimeInMillis());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Hands the event to ReportSdk.postEvent without checking created.
     */
    public void submit() {
        ReportSdk.getInstance().postEvent(this);
    }

    /**
     * In debug mode an object whose populateFrom never ran is rejected with
     * IllegalArgumentException; outside debug it goes to sendEvent unchecked.
     */
    public void send() {
        if (ReportSdk.getInstance().debug && !created) {
            throw new IllegalArgumentException("have not call create method");
        }
        ReportSdk.getInstance().sendEvent(this);
    }


    /**
     * Factory Android uses to rebuild single objects and arrays of this type from a Parcel.
     */
    public static final Creator<ReportData> CREATOR =new Creator<ReportData>() {
        @Override
        public ReportData createFromParcel(Parcel source) {
            return new ReportData(source);
        }

        @Override
        public ReportData[] newArray(int size) {
            return new ReportData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in ReportData(Parcel): id first,
        // pagePackageName last, and created is not written.
        dest.writeString(this.id);
        dest.writeString(this.appCode);
        // null becomes -1 so the slot is always one int; a non-null type is stored by ordinal,
        // which ties the value to the enum's declaration order.
        dest.writeInt(this.reportType == null ? -1 : this.reportType.ordinal());
        dest.writeString(this.origin);
        dest.writeString(this.client);
        dest.writeString(this.clientSource);
        dest.writeString(this.extraInfo);
        dest.writeString(this.extraInfo2);
        dest.writeString(this.sourceExtra);
        dest.writeString(this.from);
        dest.writeString(this.fromId);
        dest.writeString(this.fromLabel);
        dest.writeString(this.curPage);
        dest.writeString(this.curPageId);
        dest.writeString(this.position);
        dest.writeString(this.adId);
        dest.writeString(this.ttExtra);
        dest.writeString(this.tt);
        dest.writeString(this.cid);
        dest.writeString(this.typeOverride);
        dest.writeString(this.cv);
        dest.writeString(this.moduleId);
        dest.writeString(this.trace);
        dest.writeString(this.pagePackageName);
    }

    /**
     * Each setter stores into one shared ReportFields and returns this; build() makes a fresh
     * ReportData from the current values, so one builder can produce several events.
     */
    public static class Builder {

        /**
         * Public, so values can also be set on it directly; build() reads whatever it holds at
         * that moment.
         */
        public ReportFields fields = new ReportFields();

        public Builder setCurPageId(String curPageId) {
            fields.curPageId = curPageId;
            return this;
        }

        public ReportData build() {
            ReportData data = new ReportData();
            data.populateFrom(fields);
            return data;
        }

        public Builder setAppCode(String appCode) {
            this.fields.appCode = appCode;
            return this;
        }

        public Builder setClient(String client) {
            this.fields.client = client;
            return this;
        }

        public Builder setFrom(String from) {
            this.fields.from = from;
            return this;
        }

        public Builder setFromLabel(String fromLabel) {
            this.fields.fromLabel = fromLabel;
            return this;
        }

        public Builder setFromId(String fromId) {
            this.fields.fromId = fromId;
            return this;
        }

        public Builder setCurPage(String curPage) {
            this.fields.curPage = curPage;
            return this;
        }

        public Builder setPosition(String position) {
            this.fields.position = position;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.fields.pagePackageName = packageName;
            return this;
        }

        public Builder setTt(String tt) {
            this.fields.tt = tt;
            return this;
        }

        public Builder setTrace(String trace) {
            this.fields.trace = trace;
            return this;
        }

        public Builder setCid(String cid) {
            this.fields.cid = cid;
            return this;
        }

        public Builder setOrigin(String origin) {
            this.fields.origin = origin;
            return this;
        }

        /**
         * Writes moduleId, the same field as setModuleId; whichever of the two is called last
         * wins.
         */
        public Builder setPageName(String pageName) {
            this.fields.moduleId = pageName;
            return this;
        }

        public Builder setAdId(String adId) {
            this.fields.adId = adId;
            return this;
        }

        public Builder setModuleId(String moduleId) {
            this.fields.moduleId = moduleId;
            return this;
        }

        /**
         * Writes position, the same field as setPosition, so the two overwrite each other.
         */
        public Builder setExtra(String extra) {
            this.fields.position = extra;
            return this;
        }

        public Builder setReportType(ReportType type) {
            this.fields.reportType = type;
            return this;
        }
    }
}
