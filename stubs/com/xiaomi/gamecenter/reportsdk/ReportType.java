// Stand-in for the game-center report SDK's ReportType (outside code, not served): the kinds of report.
package com.xiaomi.gamecenter.reportsdk;

public enum ReportType {
    STATISTICS, VIEW, JARCRASH;

    public static ReportType fromInt(int i) {
        ReportType[] all = values();
        return i >= 0 && i < all.length ? all[i] : null;
    }
}
