/*
 * Describes a serialized state flow by reusing the wrapped value's descriptor: every query is
 * passed to delegate except the serial name, which is fixed to MutableStateFlow's class name, so
 * the encoded shape is exactly that of the wrapped value.
 */
package app.core;

public final class StateFlowDescriptor implements SerialDescriptor {
    public final SerialDescriptor delegate;

    public StateFlowDescriptor(SerialDescriptor serialDescriptor) {
        super();
        this.delegate = serialDescriptor;
    }

    /**
     * Constant regardless of the delegate, so wrappers around different descriptors report the
     * same name.
     */
    @Override
    public final String getSerialName() {
        return "kotlinx.coroutines.flow.MutableStateFlow";
    }

    @Override
    public final boolean isNullable() {
        return this.delegate.isNullable();
    }

    @Override
    public final int getElementsCount() {
        return this.delegate.getElementsCount();
    }

    @Override
    public final String getElementName(int i) {
        return this.delegate.getElementName(i);
    }

    @Override
    public final SerialDescriptor getElementDescriptor(int i) {
        return this.delegate.getElementDescriptor(i);
    }

    @Override
    public final boolean isElementOptional(int i) {
        return this.delegate.isElementOptional(i);
    }

    @Override
    public final BenchmarkHelper getKind() {
        return this.delegate.getKind();
    }

    @Override
    public final boolean isInline() {
        return this.delegate.isInline();
    }
}
