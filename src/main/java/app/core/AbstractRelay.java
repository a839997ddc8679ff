/*
 * Abstract Flow base whose only member is a public no-argument constructor.
 */
package app.core;

public abstract class AbstractRelay implements Flow {
    public AbstractRelay() {
    }
}
