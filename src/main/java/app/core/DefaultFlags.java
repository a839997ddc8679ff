/*
 * Abstract BaseType subtype whose only member is a default-flags constant of zero.
 */
package app.core;

public abstract class DefaultFlags extends BaseType {
    public static final int DEFAULT_FLAGS = 0;
}
