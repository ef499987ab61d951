/*
 * Declares one no-argument callback with no result, so it can be a lambda target.
 */
package app.ads.listener;

public interface Action2 {

    void run();
}
