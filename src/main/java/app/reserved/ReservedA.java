/*
 * Empty final class with no members or behaviour.
 */
package app.reserved;

public final class ReservedA {
}
