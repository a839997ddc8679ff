/*
 * Marker interface with no members, carrying a type tag only.
 */
package app.core;

public interface ResultMarker {
}
