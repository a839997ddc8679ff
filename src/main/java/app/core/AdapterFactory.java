/*
 * Single-method factory that takes a com.google.gson.a and a TypeToken and returns a
 * com.google.gson.b.
 */
package app.core;

public interface AdapterFactory {
    com.google.gson.b create(com.google.gson.a gson, TypeToken typeToken);
}
