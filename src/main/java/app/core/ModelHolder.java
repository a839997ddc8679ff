/*
 * Immutable wrapper holding one AppConfig reference as model.
 */
package app.core;

public final class ModelHolder {
    public final AppConfig model;

    public ModelHolder(AppConfig appConfig) {
        this.model = appConfig;
    }
}
