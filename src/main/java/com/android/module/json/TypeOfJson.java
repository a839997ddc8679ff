/*
 * A ParameterizedType whose raw type is List, with no owner type and a single type argument that
 * is null; each call returns a new argument array.
 */
package com.android.module.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class TypeOfJson<T> implements ParameterizedType {

    @Override
    public final Type[] getActualTypeArguments() {
        return new Type[]{null};
    }

    @Override
    public final Type getOwnerType() {
        return null;
    }

    @Override
    public final Type getRawType() {
        return List.class;
    }
}
