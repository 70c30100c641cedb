/*
 * Tests Predict: it loads PWMs, sequences and cutoff files, then createTrx writes the long format,
 * whose second line holds the first sequence's hits. The tests cover overlap removal, the reverse
 * strand, lower case, other bases, and malformed input.
 */
package braleria;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PredictTest {

    @TempDir
    Path dir;

    private String write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    /** A PWM of 20 counts of the consensus base a position and none of the others. */
    static String pwm(String name, String consensus) {
        StringBuilder sb = new StringBuilder(">" + name + "_1\tx\n");
        for (char b : consensus.toCharArray()) {
            for (char x : "ACGT".toCharArray()) {
                sb.append(x == b ? "20" : "0").append(x == 'T' ? "\n" : " ");
            }
        }
        return sb.toString();
    }

    @Test
    void overlappingHitsKeepOnlyTheHigherScore() throws IOException {
        Predict pre = new Predict();
        // B's consensus is the end of A's, so A at 10 holds a weaker B hit at 12.
        pre.loadPWMs(write("pwms.txt", pwm("A", "GATAAGATCC") + pwm("B", "TAAGATCC")), 0.375f);
        // A starts at 10 and covers 10–19. After 30 more C's, the separate B starts at 10 + 10 +
        // 30 = 50. Only the B hit at 50 should appear, not the one at 12.
        pre.loadSequences(write("seq.fa", ">s\n" + "C".repeat(10) + "GATAAGATCC" + "C".repeat(30)
                + "TAAGATCC" + "C".repeat(20) + "\n"), Sequence.SequenceType.STANDARD);
        pre.loadMotifCutOffs(write("cut.txt", ">A 11 x\n>B 9 x\n"));
        pre.createTrx(dir.resolve("out.dat").toString(), true);

        String hits = Files.readAllLines(dir.resolve("out.dat")).get(1);
        assertTrue(hits.matches("1\t\\+\t10\t[\\d.]+\t2\t\\+\t50\t[\\d.]+\t2"), hits);
    }

    @Test
    void reverseStrandComplementsLowerCaseAndSkipsOtherBases() throws IOException {
        Predict pre = new Predict();
        pre.loadPWMs(write("pwms.txt", pwm("A", "GATAAGATCC")), 0.375f);
        // Both hold A's reverse complement, in lower case or with an N for its last base.
        pre.loadSequences(write("seq.fa", ">a\n" + "c".repeat(10) + "ggatcttatc" + "c".repeat(30) + "\n>b\n"
                + "C".repeat(10) + "GGATCTTATN" + "C".repeat(30) + "\n"), Sequence.SequenceType.STANDARD);
        pre.loadMotifCutOffs(write("cut.txt", ">A 11 x\n"));
        pre.createTrx(dir.resolve("out.dat").toString(), true);

        List<String> dat = Files.readAllLines(dir.resolve("out.dat"));
        assertTrue(dat.get(1).matches("1\t-\t10\t[\\d.]+\t1"), dat.get(1));
        assertEquals("0", dat.get(3));
    }

    @Test
    void refusesMalformedInput() throws IOException {
        Predict pre = new Predict();
        pre.loadPWMs(write("pwms.txt", pwm("A", "GATA") + pwm("B", "CCAT")), 0.375f);
        // Only one cutoff is given for two loaded PWMs, so the count check fails with "1!=2".
        IOException count = assertThrows(IOException.class,
                () -> pre.loadMotifCutOffs(write("cut.txt", ">A 5 x\n")));
        assertTrue(count.getMessage().contains("1!=2"), count.getMessage());

        // The first file's header has no tab. The second file's row has three counts instead of
        // four.
        assertThrows(IOException.class, () -> PWM.loadPWMs(write("header.txt", ">A_1 no tab\n1 2 3 4\n"), 0.375f));
        assertThrows(IOException.class, () -> PWM.loadPWMs(write("row.txt", ">A_1\tx\n1 2 3\n"), 0.375f));
    }
}
