/*
 * Declares an empty final class with no members or behaviour.
 */
package app.mediation.reserved;

public final class ReservedMarker {
}
