/*
 * Supplies a value on demand through a single no-argument getter.
 */
package app.core;

public interface InstanceCreator {
    Object getValue();
}
