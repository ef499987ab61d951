/*
 * Declares an empty final class with no fields or methods.
 */
package hume.marker;

public final class PlaceholderTwo {
}
