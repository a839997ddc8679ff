/*
 * Token whose constructor passes its int argument unchanged to the superclass.
 */
package app.core;

public final class PermitSemaphore extends kotlinx.coroutines.sync.b implements Token {
    public PermitSemaphore(int i) { super(i); }
}
