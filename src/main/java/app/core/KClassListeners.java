/*
 * Interface for registering Converters under one KClass or a pair of KClasses, and for adding,
 * removing or subscribing Function1 callbacks keyed by KClass.
 */
package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

public interface KClassListeners {
    
    public abstract void registerHandler(final KClass block, final Converter assets);
    
    public abstract void registerPair(final KClass block, final KClass kClass, final Converter assets);
    
    public abstract void addListener(final KClass block, final Function1 function);
    
    public abstract void removeListener(final KClass block, final Function1 function);
    
    public abstract void addSubscriber(final KClass block, final Function1 function);
}
