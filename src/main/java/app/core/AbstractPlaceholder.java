/*
 * Empty abstract base with no members and no implemented interfaces.
 */
package app.core;

public abstract class AbstractPlaceholder {
}
