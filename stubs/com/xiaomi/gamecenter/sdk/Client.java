package com.xiaomi.gamecenter.sdk;

import android.content.Context;

import app.channel.ChannelReader;

/**
 * Stand-in for the game-center SDK's channel lookup (the SDK is not served): the game channel
 * of the app's own APK, read through the project's channel reader.
 */
public class Client {

    public static String i(Context context) {
        return ChannelReader.readChannelId(context);
    }
}
