/*
 * Declares a final class in app.config that has no fields or methods.
 */
package app.config;

public final class AppSupport {


}
