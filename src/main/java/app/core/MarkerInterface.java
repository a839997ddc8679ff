/*
 * Empty interface; it declares no methods or constants at all.
 */
package app.core;

public interface MarkerInterface {
}
