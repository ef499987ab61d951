/*
 * Empty final class with no members or behaviour.
 */
package app.network;

public final class ReservedStub {
}
