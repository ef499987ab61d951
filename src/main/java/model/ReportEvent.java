/*
 * Carries the event name that TurboHttp.report adds to its common parameters.
 */
package model;

public class ReportEvent {
    public String eventName;
}
