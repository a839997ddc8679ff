package app.core;

/**
 * An abstract Flow implementation that adds no members.
 */
public abstract class BaseRaProvider implements Flow {
}
