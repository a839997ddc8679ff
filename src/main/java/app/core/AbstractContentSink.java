/*
 * Abstract base that implements ContentSink and declares no members of its own.
 */
package app.core;

public abstract class AbstractContentSink implements ContentSink {
}
