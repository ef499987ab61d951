/*
 * Holds the client-side device and network details reported under the source tag "xm_client", on
 * top of the shared report fields set up by BaseReportInfo. Every field is public and also has a
 * plain getter and setter, so callers may use either form.
 */
package app.params;

import android.content.Context;

/**
 * 客户端参数上报
 */

public class ClientParams extends BaseReportInfo {

    /**
     * The base class is built from the context first, and only then is the source tag set on it.
     */
    public ClientParams(Context context) {
        super(context);
        setSource("xm_client");
    }

    /**
     * Kept exactly as given, with no check or formatting; an unset field stays null.
     */
    public String brand;
    public String imei3;

    public String screenSize;//分辨率
    public String deviceModel; //机型
    public String osVersion;  //安卓版本
    public String networkType;//网络类型
    public String locale;
    public String carrier2;   //网络运营商
    public String sessionKey;

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getImei3() {
        return imei3;
    }

    public String getBrand() {
        return brand;
    }

    public String getLocale() {
        return locale;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public String getNetworkType() {
        return networkType;
    }

    /**
     * The carrier accessors use the name "carrier" but read and write the field carrier2.
     */
    public String getCarrier() {
        return carrier2;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setImei3(String imei3) {
        this.imei3 = imei3;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setCarrier(String carrier2) {
        this.carrier2 = carrier2;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
