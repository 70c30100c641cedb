package braleria;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a command line of options written "-key", each optionally followed by its value, and a
 * fixed number of data arguments, which may stand before, between or after the options.
 */
public class Options {

    /**
     * How a value follows its key. BLANK: the value is the next argument.
     */
    public enum Separator {
        BLANK
    }

    /**
     * How often an option may be given. ZERO_OR_ONE: at most once.
     */
    public enum Multiplicity {
        ZERO_OR_ONE
    }

    private final String[] args;
    private final int data;
    private final OptionSet set = new OptionSet();
    private final StringBuilder checkErrors = new StringBuilder();

    /**
     * @param args the command line
     * @param data the exact number of data (non-option) arguments
     */
    public Options(String[] args, int data) {
        this.args = args;
        this.data = data;
    }

    public OptionSet getSet() {
        return set;
    }

    /**
     * Reads the arguments into the option set. A BLANK option takes the next argument as its value
     * unless there is none or it starts with "-"; its value is then null.
     *
     * @return false if an option is unknown, given too often, or the number of data arguments is
     *         wrong
     */
    public boolean check() {
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("-")) {
                set.data.add(args[i]);
                continue;
            }
            OptionData o = set.options.get(args[i].substring(1));
            if (o == null) {
                checkErrors.append("Unknown option ").append(args[i]).append("\n");
                continue;
            }
            String value = null;
            if (o.separator != null && i + 1 < args.length && !args[i + 1].startsWith("-")) {
                value = args[++i];
            }
            o.values.add(value);
        }
        for (Map.Entry<String, OptionData> e : set.options.entrySet()) {
            // ZERO_OR_ONE is the only multiplicity.
            if (e.getValue().values.size() > 1) {
                checkErrors.append("Option -").append(e.getKey()).append(" may be given only once\n");
            }
        }
        if (set.data.size() != data) {
            checkErrors.append("Expected ").append(data).append(" data arguments but found ")
                    .append(set.data.size()).append("\n");
        }
        return checkErrors.length() == 0;
    }

    public String getCheckErrors() {
        return checkErrors.toString();
    }

    /**
     * The options that may be given, and the data arguments read by check.
     */
    public static class OptionSet {
        private final Map<String, OptionData> options = new LinkedHashMap<>();
        private final List<String> data = new ArrayList<>();

        /** Adds an option that takes a value. */
        public void addOption(String key, Separator separator, Multiplicity multiplicity) {
            options.put(key, new OptionData(separator));
        }

        /** Adds a flag, which takes no value. */
        public void addOption(String key, Multiplicity multiplicity) {
            options.put(key, new OptionData(null));
        }

        public List<String> getData() {
            return data;
        }

        public boolean isSet(String key) {
            OptionData o = options.get(key);
            return o != null && !o.values.isEmpty();
        }

        public OptionData getOption(String key) {
            return options.get(key);
        }
    }

    /**
     * One option and the values given to it, in order; a value is null when none followed.
     */
    public static class OptionData {
        private final Separator separator;
        private final List<String> values = new ArrayList<>();

        private OptionData(Separator separator) {
            this.separator = separator;
        }

        public String getResultValue(int i) {
            return values.get(i);
        }
    }
}
