/*
 * Empty abstract base for Flow implementations, adding no behaviour.
 */
package app.core;

public abstract class BaseEventNode implements Flow {
}
