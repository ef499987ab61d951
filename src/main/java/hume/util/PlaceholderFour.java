/*
 * Declares an empty final class with no fields or methods.
 */
package hume.util;

public final class PlaceholderFour {
}
