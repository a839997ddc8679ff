/*
 * Empty abstract base that is both a JsonElementBase and Iterable.
 */
package app.core;

public abstract class AbstractIterableList extends JsonElementBase implements Iterable {
}
