/*
 * Empty abstract base that marks its subclasses as Flow implementations.
 */
package app.core;

public abstract class BaseTaskNode implements Flow {
}
