/*
 * Memberless marker interface that types implement only as a tag.
 */
package app.core;

public interface Marker {}
