package app.channel;

import android.content.Context;

/**
 * Reads the app's own channel: the channel block that ApkChannelUtil writes into its APK.
 */
public class ChannelReader {

    public static String readChannelId(Context context) {
        return ApkChannelUtil.readApkInfo(ApkChannelUtil.getApkFile(context));
    }
}
