/*
 * A Flow subtype that adds no members.
 */
package app.core;

public interface StreamSink extends Flow {
}
