/*
 * Declares a lookup that returns device information as text for a key.
 */
package app.report;

public interface DeviceInfoProvider {

    public String getDeviceInfo(String key);

}
