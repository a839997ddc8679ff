/*
 * Final AppUtils2 subclass whose only code passes a class to the superclass constructor.
 */
package app.media;

public final class ClassBasedSerializer extends AppUtils2 {
    public ClassBasedSerializer(Class<?> cls) {
        super(cls);
    }
}
