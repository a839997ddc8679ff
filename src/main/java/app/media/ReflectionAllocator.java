package app.media;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates instances through a static method supplied at construction, after refusing types that
 * Dispatcher.checkInstantiable reports on.
 */
public final class ReflectionAllocator extends InstanceAllocator {
    public final Method allocateMethod;

    public ReflectionAllocator(Method instantiateLambdaMethod) {
        this.allocateMethod = instantiateLambdaMethod;
    }

    @Override
    public final Object allocateInstance(Class cls) throws IllegalAccessException, InvocationTargetException {
        String message = Dispatcher.checkInstantiable(cls);
        // A non-null message explains why the type cannot be created and ends up in the
        // AssertionError.
        if (message != null) {
            throw new AssertionError("UnsafeAllocator is used for non-instantiable type: ".concat(message));
        }
        // Invoked with a null receiver, so the method must be static; it receives the class and
        // Object.class.
        return this.allocateMethod.invoke(null, cls, Object.class);
    }
}
