package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime so reflection can read it from annotated elements.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeRetained {
}
