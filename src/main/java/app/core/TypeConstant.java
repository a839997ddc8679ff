/*
 * Nine distinct BenchmarkHelper constants, all built with kind 25, so only reference identity
 * tells them apart.
 */
package app.core;

public final class TypeConstant extends BenchmarkHelper {
    public static final TypeConstant TYPE_A = new TypeConstant((byte)25);
    
    public static final TypeConstant TYPE_B = new TypeConstant((byte)25);
    
    public static final TypeConstant TYPE_C = new TypeConstant((byte)25);
    
    public static final TypeConstant TYPE_D = new TypeConstant((byte)25);
    
    public static final TypeConstant TYPE_E = new TypeConstant((byte)25);
    
    public static final TypeConstant TYPE_F = new TypeConstant((byte)25);
    
    public static final TypeConstant TYPE_G = new TypeConstant((byte)25);
    
    public static final TypeConstant TYPE_H = new TypeConstant((byte)25);
    
    public static final TypeConstant TYPE_I = new TypeConstant((byte)25);

    /**
     * The kind byte goes straight to BenchmarkHelper; this class adds no state of its own.
     */
    public TypeConstant(byte id) {
        super(id);
    }
}
