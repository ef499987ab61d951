package app.report;

/**
 * Values collected by StatEvent.Builder; StatEvent.copyFrom copies them into the event.
 */
public class StatEventData {
    public String action;
    public String type;
    public String client;
    public String curPageId;
    public String fuid;
    public String cid;
    public String pvCode;
    public String path;
    public String otherPlatform;
    public String packageName;
    public String miPackageName;
    public String loginStatus;
    public String installType;
    public String iuid;
}
