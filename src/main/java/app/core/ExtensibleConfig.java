/*
 * Combines config reading and writing, and exposes one shared default holder instance.
 */
package app.core;

public interface ExtensibleConfig extends ConfigReader, ConfigWriter {
    DefaultConfigHolder DEFAULT_CONFIG = DefaultConfigHolder.INSTANCE;
}
