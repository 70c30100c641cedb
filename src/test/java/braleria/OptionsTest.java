/*
 * Tests Options.check on one set of options: c and r each take a value through BLANK, l is a flag,
 * and exactly two data arguments are expected.
 */
package braleria;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import braleria.Options.Multiplicity;
import braleria.Options.Separator;

class OptionsTest {

    /**
     * parse only builds the Options. Each test calls check itself and then reads the set.
     */
    private static Options parse(String... args) {
        Options opt = new Options(args, 2);
        opt.getSet().addOption("c", Separator.BLANK, Multiplicity.ZERO_OR_ONE);
        opt.getSet().addOption("r", Separator.BLANK, Multiplicity.ZERO_OR_ONE);
        opt.getSet().addOption("l", Multiplicity.ZERO_OR_ONE);
        return opt;
    }

    @Test
    void optionsStandBeforeBetweenAndAfterTheFiles() {
        // "-c" takes "cut.txt". "-l" is a flag, so "seq.fa" stays a data argument. "-r" comes last
        // with nothing after it, so its only recorded value is null, yet isSet still counts it.
        Options opt = parse("-c", "cut.txt", "pwm.txt", "-l", "seq.fa", "-r");
        assertTrue(opt.check(), opt.getCheckErrors());
        assertEquals(List.of("pwm.txt", "seq.fa"), opt.getSet().getData());
        assertEquals("cut.txt", opt.getSet().getOption("c").getResultValue(0));
        assertTrue(opt.getSet().isSet("l"));
        assertTrue(opt.getSet().isSet("r"));
        assertNull(opt.getSet().getOption("r").getResultValue(0), "no value at the end");
    }

    @Test
    void blankOptionFollowedByAnotherOptionHasNoValue() {
        // "-l" starts with "-", so "-r" does not take it as a value.
        Options opt = parse("pwm.txt", "seq.fa", "-r", "-l");
        assertTrue(opt.check(), opt.getCheckErrors());
        assertNull(opt.getSet().getOption("r").getResultValue(0));
        assertTrue(opt.getSet().isSet("l"));
        assertFalse(opt.getSet().isSet("c"));
    }

    @Test
    void checkRefusesUnknownRepeatedOptionsAndWrongDataCount() {
        Options unknown = parse("pwm.txt", "seq.fa", "-x");
        assertFalse(unknown.check());
        assertTrue(unknown.getCheckErrors().contains("-x"));

        // The second "-c" adds a second value, and more than one value is refused.
        Options twice = parse("-c", "a", "pwm.txt", "seq.fa", "-c", "b");
        assertFalse(twice.check());
        assertTrue(twice.getCheckErrors().contains("-c"));

        // "-l" takes no value, so only one data argument is found.
        Options oneFile = parse("pwm.txt", "-l");
        assertFalse(oneFile.check());
        Options threeFiles = parse("pwm.txt", "seq.fa", "extra");
        assertFalse(threeFiles.check());
        assertTrue(threeFiles.getCheckErrors().contains("3"));
    }
}
