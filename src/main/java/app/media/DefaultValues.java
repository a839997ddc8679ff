/*
 * Adds one constant, DEFAULT_INDEX, equal to 0, to what BaseConstants provides.
 */
package app.media;

public abstract class DefaultValues extends BaseConstants {
    public static final int DEFAULT_INDEX = 0;
}
