/*
 * Declares an empty final class with no members or behaviour.
 */
package app.mediation.spare;

public final class SpareMarker {
}
