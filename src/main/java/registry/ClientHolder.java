package registry;

/**
 * Records that an API client has been configured.
 */
public class ClientHolder {
    public static volatile boolean registered;

    public static void register() {
        registered = true;
    }
}
