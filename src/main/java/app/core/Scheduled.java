/*
 * Interface that extends CancellableJob and adds no methods.
 */
package app.core;

public interface Scheduled extends CancellableJob {
}
