/*
 * BenchmarkHelper whose duplicate checks each handler name through assertNotInstantiable and
 * returns null.
 */
package app.core;

public final class StringArrayRunner extends BenchmarkHelper {
    public GameDetails handler;

    @Override
    public final BenchmarkHelper duplicate() {
        // handler must be assigned before duplicate runs; otherwise a NullPointerException
        // follows.
        String[] names = handler.names;
        for (String s : names) {
            handler.assertNotInstantiable(s);
        }
        return null;
    }

    public StringArrayRunner(byte kind) {
        super(kind);
    }
}
