/*
 * Another empty abstract base implementing Flow, with no members or state.
 */
package app.core;

public abstract class AbstractSinkBase implements Flow {
}
