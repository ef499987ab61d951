/*
 * Declares an empty final class with no fields or methods.
 */
package hume.placeholder;

public final class PlaceholderSeven {
}
