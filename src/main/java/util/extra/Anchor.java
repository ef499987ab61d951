/*
 * Declares Anchor, an empty final class with no fields or methods.
 */
package util.extra;

public final class Anchor {
}
