package braneLix.commandManager;

/**
 * One statistic of an object, as the platform lists it.
 */
public class StatInfo {

    public String waveform;
    public String object;
    public String name;
    public Type type;
    public int size;

    /**
     * These codes belong to this side and are distinct from the platform's PhType codes.
     */
    public enum Type {
        NUMERIC(1), TEXT(2), HISTOGRAM(3);

        private int integer;

        private Type(int integer) {
            this.integer = integer;
        }

        /** The platform's CHAR, SHORT, INT and FLOAT stats are numeric; any other code is text. */
        public static Type convertFromPhal(int phtype) {
            // HISTOGRAM never comes from here. For example, code 4 gives NUMERIC, while 0 or 5
            // gives TEXT.
            return (PhType.getFromInteger(phtype) != null) ? NUMERIC : TEXT;
        }

        public int getInteger() {
            return integer;
        }

        public static Type getFromInteger(int integer) {
            for (Type t : values()) {
                if (t.integer == integer) {
                    return t;
                }
            }
            // An unknown code gives null.
            return null;
        }
    }

    /** The platform's type codes. */
    public enum PhType {
        CHAR(1), SHORT(2), INT(3), FLOAT(4);

        private int code;

        private PhType(int code) {
            this.code = code;
        }

        public static PhType getFromInteger(int code) {
            for (PhType t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            // Codes outside 1 to 4 give null.
            return null;
        }
    }
}
