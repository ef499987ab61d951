/*
 * Declares an empty final class with no fields or methods.
 */
package hume.apk;

public final class PlaceholderEight {
}
