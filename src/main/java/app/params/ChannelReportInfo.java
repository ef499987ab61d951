/*
 * Base report with source "gm_channel" plus a channel field that Gson serializes with the others.
 */
package app.params;

import android.content.Context;

/**
 * 用于上报渠道的信息
 *
 */
public class ChannelReportInfo extends BaseReportInfo {
    public String channel;

    public ChannelReportInfo(Context context) {
        super(context);
        setSource("gm_channel");
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
