/*
 * Records once, when the class loads, whether java.lang.ClassValue can be loaded. Any Throwable
 * from the lookup, not only ClassNotFoundException, sets the flag to false.
 */
package app.media;

public abstract class ClassValueSupport {
    public static final boolean CLASS_VALUE_AVAILABLE;

    static {
        boolean available;
        try {
            Class.forName("java.lang.ClassValue");
            available = true;
        } catch (Throwable e) {
            available = false;
        }
        CLASS_VALUE_AVAILABLE = available;
    }
}
