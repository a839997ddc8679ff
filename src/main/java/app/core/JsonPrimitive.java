/*
 * Immutable JSON primitive holding a non-null number or string, with conversions to Number, String
 * and BigInteger. Equality compares numbers by value: integral types as longs or BigIntegers, two
 * BigDecimals by compareTo, and other numbers as doubles. Non-numbers use the value's own equals.
 * hashCode splits on the same integral, other-numeric and non-numeric cases.
 */
package app.core;

import com.google.gson.internal.LazilyParsedNumber;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

public final class JsonPrimitive extends JsonElementBase {
    public final Serializable value;

    /**
     * Null is rejected with NullPointerException before the field is set; the String constructor
     * below does the same.
     */
    public JsonPrimitive(Number number) {
        Objects.requireNonNull(number);
        this.value = number;
    }

    public final BigInteger getBigInteger() {
        Serializable current = this.value;
        if (current instanceof BigInteger) {
            return (BigInteger) current;
        }
        // Integral values that are not BigInteger widen through longValue, e.g. a Short 7 becomes
        // 7.
        if (isIntegral(this)) {
            return BigInteger.valueOf(getNumber().longValue());
        }
        // Everything else is parsed from its text, so a Double 3.0 gives "3.0" and new BigInteger
        // throws NumberFormatException.
        String string = getString();
        BenchmarkHelper.checkNumberLength(string);
        return new BigInteger(string);
    }

    public final Number getNumber() {
        Serializable current = this.value;
        if (current instanceof Number) {
            return (Number) current;
        }
        if (current instanceof String) {
            // String values are wrapped in a LazilyParsedNumber, which keeps the text and parses
            // it only when a numeric value is requested.
            return new LazilyParsedNumber((String) current);
        }
        CollectionFactory.throwUnsupported("Primitive is neither a number nor a string");
        return null;
    }

    public final String getString() {
        Serializable current = this.value;
        if (current instanceof String) {
            return (String) current;
        }
        // Numbers use their own toString, e.g. Long 5 gives "5".
        if (current instanceof Number) {
            return getNumber().toString();
        }
        if (current instanceof Boolean) {
            return ((Boolean) current).toString();
        }
        // Any value that is not a String, Number or Boolean ends here.
        throw new AssertionError("Unexpected value type: " + current.getClass());
    }

    @Override
    public final boolean equals(Object next) {
        if (this == next) {
            return true;
        }
        if (next == null || JsonPrimitive.class != next.getClass()) {
            return false;
        }
        JsonPrimitive jsonPrimitive = (JsonPrimitive) next;
        Serializable obj = jsonPrimitive.value;
        boolean isIntegral = isIntegral(this);
        Serializable current = this.value;
        // When both are integral, longs are compared unless either side is a BigInteger. For
        // example, Integer 5 equals Long 5, and Byte 1 equals BigInteger 1 through getBigInteger.
        if (isIntegral && isIntegral(jsonPrimitive)) {
            if (!(current instanceof BigInteger) && !(obj instanceof BigInteger)) {
                return getNumber().longValue() == jsonPrimitive.getNumber().longValue();
            }
            return getBigInteger().equals(jsonPrimitive.getBigInteger());
        }
        // If either side is not a Number, the values' own equals decides, so the string "5" does
        // not equal the number 5.
        if (!(current instanceof Number) || !(obj instanceof Number)) {
            return current.equals(obj);
        }
        // Two BigDecimals compare by value, ignoring scale, so 1.0 equals 1.00.
        if ((current instanceof BigDecimal) && (obj instanceof BigDecimal)) {
            BigDecimal bigDecimal = current instanceof BigDecimal ? (BigDecimal) current : BenchmarkHelper.parseDecimal(getString());
            BigDecimal bigDecimal2 = obj instanceof BigDecimal ? (BigDecimal) obj : BenchmarkHelper.parseDecimal(jsonPrimitive.getString());
            return bigDecimal.compareTo(bigDecimal2) == 0;
        }
        // Remaining number pairs compare as doubles, so Integer 1 equals Double 1.0. Two NaN
        // values count as equal, even though NaN == NaN is false.
        double doubleValue = current instanceof Number ? getNumber().doubleValue() : Double.parseDouble(getString());
        double doubleValue2 = obj instanceof Number ? jsonPrimitive.getNumber().doubleValue() : Double.parseDouble(jsonPrimitive.getString());
        return doubleValue == doubleValue2 || (Double.isNaN(doubleValue) && Double.isNaN(doubleValue2));
    }

    @Override
    public final int hashCode() {
        long longValue;
        // Integral values hash their long value, e.g. Long 5 gives 5. BigIntegers beyond long
        // range hash their truncated low bits.
        if (isIntegral(this)) {
            longValue = getNumber().longValue();
        } else {
            Serializable current = this.value;
            if (!(current instanceof Number)) {
                return current.hashCode();
            }
            // Other numbers hash the raw bits of their double value.
            longValue = Double.doubleToLongBits(getNumber().doubleValue());
        }
        // XORs the high 32 bits into the low 32 to fit the long into an int.
        return (int) (longValue ^ (longValue >>> 32));
    }

    public JsonPrimitive(String str) {
        Objects.requireNonNull(str);
        this.value = str;
    }

    /**
     * True only for BigInteger, Long, Integer, Short and Byte. Double, Float, BigDecimal,
     * LazilyParsedNumber and strings are not integral.
     */
    public static boolean isIntegral(JsonPrimitive jsonPrimitive) {
        Serializable serializable = jsonPrimitive.value;
        if (!(serializable instanceof Number)) {
            return false;
        }
        Number number = (Number) serializable;
        return (number instanceof BigInteger) || (number instanceof Long) || (number instanceof Integer) || (number instanceof Short) || (number instanceof Byte);
    }
}
