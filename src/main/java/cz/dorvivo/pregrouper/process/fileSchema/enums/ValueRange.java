/*
 * Holds an inclusive integer range plus a list of extra accepted strings. contains first parses
 * the input as an int and checks it against min..max. Only input that fails to parse is looked up
 * in the extras: null, empty text, or digits beyond int range.
 */
package cz.dorvivo.pregrouper.process.fileSchema.enums;

import java.util.Arrays;
import java.util.List;

public class ValueRange {

    private final int min;
    private final int max;
    private final List<String> extra;

    public ValueRange(int min, int max, String... extra) {
        this.min = min;
        this.max = max;
        this.extra = Arrays.asList(extra);
    }

    public boolean contains(String str) {
        try {
            int asInt = Integer.parseInt(str);
            return asInt >= min && asInt <= max;
        } catch (NumberFormatException e) {
            return extra.contains(str);
        }
    }

    @Override
    public String toString() {
        return "ValueRange{" +
                "min=" + min +
                ", max=" + max +
                ", extra=" + extra +
                '}';
    }
}
