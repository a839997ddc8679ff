/*
 * Formats a stack frame as "Class.method()" followed by a line suffix and an optional message,
 * reading the message and the frame from the fields.
 */
package app.core;

import kotlin.jvm.functions.Function3;

public final class StackTraceFormatter implements HtmlSerializable {
    public Object owner;
    public Object message;
    public Object frame;

    public StackTraceFormatter(Object obj, Function3 function, Function3 function1, Function3 function2) {
        this.owner = obj;
        this.message = function;
        this.frame = function1;
    }

    /**
     * Casts message to String and frame to StackTraceElement, so those fields must hold these
     * types when this runs.
     */
    public final String format() {
        String str = (String) this.message;
        StackTraceElement stackTraceElement = (StackTraceElement) this.frame;
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        int lineNumber = stackTraceElement.getLineNumber();
        // An empty message adds nothing. "oops" adds " :: oops" after the line suffix, which
        // TextUtil.concat builds from " (line:", the number and ")".
        if (!str.isEmpty()) {
            str = " :: ".concat(str);
        }
        return className + "." + methodName + "()" + TextUtil.concat(" (line:", lineNumber, ")") + str;
    }

    public StackTraceFormatter() {
    }
}
