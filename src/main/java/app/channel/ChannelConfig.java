package app.channel;

/**
 * Settings of the channel tools.
 */
public class ChannelConfig {
    public static boolean debug;
}
