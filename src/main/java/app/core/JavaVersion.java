package app.core;

/**
 * Determines the major version of the running Java platform.
 */
public abstract class JavaVersion {
    
    static {
        int version = -1;
        final String property = System.getProperty("java.version");
        try {
            // With a limit of 3, "1.8.0_292" splits to ["1", "8", "0_292"], giving 8, while
            // "17.0.2" gives 17.
            final String[] parts = property.split("[._]", 3);
            int major = Integer.parseInt(parts[0]);
            // The legacy "1.x" scheme takes its major version from the second part.
            if (major == 1 && parts.length > 1) { // 1.6 -> 6
                major = Integer.parseInt(parts[1]);
            }
            version = major;
        } catch (NumberFormatException e) { }
        // For "9-ea", parseInt fails on the first part, so the leading digits "9" give 9. With no
        // leading digits, parseInt("") throws and the value stays -1.
        if (version == -1) {
            // Fall back to the leading digits of the property.
            try {
                final StringBuilder digit = new StringBuilder();
                for (int i = 0; i < property.length(); i++) {
                    final char c = property.charAt(i);
                    if (!Character.isDigit(c)) {
                        break;
                    }
                    digit.append(c);
                }
                version = Integer.parseInt(digit.toString());
            } catch (NumberFormatException e) { }
        }
        if (version == -1) {
            // The property could not be parsed.
            version = 6;
        }
        MAJOR_VERSION = version;
    }
    
    /**
     * Major Java version, or 6 when the version property cannot be parsed.
     */
    public static final int MAJOR_VERSION;
}
