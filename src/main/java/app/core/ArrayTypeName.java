/*
 * Names an array type by appending "Array" to the element descriptor's type name, computed once at
 * construction; an element named "Int" gives "IntArray".
 */
package app.core;

public final class ArrayTypeName extends TypeName {
    public final String arrayName;

    public ArrayTypeName(SerialDescriptor serialDescriptor) {
        super(serialDescriptor);
        this.arrayName = serialDescriptor.getTypeName() + "Array";
    }

    @Override
    public final String getTypeName() {
        return this.arrayName;
    }
}
