/*
 * Game-center report that sets source to "game_center" and, at construction, fills screenSize and
 * osName from XorCipher.buildToken and timestamp from the clock. All other fields are plain
 * Gson-serialized properties set by their setters after construction.
 */
package app.params;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

import app.report.ReportParams;
import app.task.XorCipher;

/**
 * 游戏中心统计信息
 *
 */
public class GameCenterReportInfo extends BaseReportInfo {
    /**
     * Serialized as "cv".
     */
    @SerializedName("cv")
    public String clientVersion;
    @SerializedName("adId")
    public String adId;
    public String appId;
    public String platform;
    public String gameVersion;
    public String scene;
    public String signKey;
    public String locale;
    public String region;
    public String nonce;
    public String screenSize;
    public String clientIp;
    public String osName;
    public String timestamp;
    public String token;
    public String uid;

    public GameCenterReportInfo(Context context) {
        super(context);
        setSource("game_center");

        // Runs during construction, so signKey is passed as it is before any setter runs, and
        // getReportType() gives the base default. The uid from ReportParams is read once here;
        // later changes to it are not seen.
        String[] token = XorCipher.buildToken(ReportParams.getInstance().uid, signKey, getReportType().toString());
        // Element 0 goes to screenSize and element 1 to osName, so buildToken must return at least
        // two elements.
        setScreenSize(token[0]);
        setOsName(token[1]);
        // Milliseconds since the epoch, as decimal text.
        setTimestamp(Calendar.getInstance().getTimeInMillis() + "");

    }

    public String getAdId() {
        return adId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getScene() {
        return scene;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getToken() {
        return token;
    }

    public String getLocale() {
        return locale;
    }

    public String getRegion() {
        return region;
    }

    public String getNonce() {
        return nonce;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getOsName() {
        return osName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
