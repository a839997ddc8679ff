/*
 * A second abstract ContentSink base, also declaring no fields or methods.
 */
package app.core;

public abstract class BaseContentSink implements ContentSink {
}
