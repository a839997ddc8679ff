/*
 * Immutable holder for a single string value.
 */
package app.core;

public final class StringWrapper {

    public final String value;

    public StringWrapper(String value) {
        this.value = value;
    }

}
