/*
 * Each test writes the generated files into a fresh temporary directory, runs BraleRia.main with
 * its printed output captured, and then reads the files written next to seqs.fa under the suffixes
 * .dat, .fim and .sig. The helpers are meant to be called in order: writeData, then run, then
 * lines. The tests for refused command lines work differently. They start BraleRia in a separate
 * Java process, so that its exit status and combined output can be checked without ending the test
 * JVM.
 */
package braleria;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the jobs through BraleRia.main on generated data: 1000 random sequences of 200 bases, with
 * GATA1 and EBOX planted together in every eighth (125) and NFY in 20 others. The tests' working
 * directory, stubs/, holds fim_maximal.
 */
class BraleRiaTest {

    /**
     * These two arrays run in parallel, so name m goes with consensus m. The tests read motif m as
     * number m + 1 in the outputs: seq0, planted with GATA1 and EBOX, gives "1 2", and seq3,
     * planted with NFY, gives "3".
     */
    static final String[] NAMES = { "GATA1", "EBOX", "NFY" };
    static final String[] CONSENSUS = { "GATAAGATCC", "CCACGTGACT", "TTTGCCAAGG" };

    @TempDir
    Path dir;

    /** Writes pwms.txt, seqs.fa, cut.txt and bg.fa to dir. */
    private void writeData() throws IOException {
        // The fixed seed makes every run write the same sequences and background. The exact-line
        // assertions in the tests rely on this.
        Random rand = new Random(7);
        StringBuilder pwms = new StringBuilder();
        for (int m = 0; m < NAMES.length; m++) {
            pwms.append(PredictTest.pwm(NAMES[m], CONSENSUS[m]));
        }
        Files.writeString(dir.resolve("pwms.txt"), pwms);
        StringBuilder fasta = new StringBuilder();
        // Every multiple of 8 gets GATA1 at 20–30 and EBOX at 100–110, which makes 125 sequences
        // (0, 8, …, 992). The numbers i with i % 50 == 3 are 3, 53, …, 953, which makes 20
        // sequences. All of them are odd (50k + 3 ≡ 2k + 3 mod 8), so the else never hides one of
        // them.
        for (int i = 0; i < 1000; i++) {
            StringBuilder s = random(rand, 200);
            if (i % 8 == 0) {
                s.replace(20, 30, CONSENSUS[0]).replace(100, 110, CONSENSUS[1]);
            } else if (i % 50 == 3) {
                s.replace(60, 70, CONSENSUS[2]);
            }
            // Each record is split over two 100-base lines, so the reader has to join the lines of
            // a record. The total is 1000 × 200 = 200000 bases, the size that is reported when the
            // input sequences serve as the background.
            fasta.append(">seq").append(i).append("\n").append(s, 0, 100).append("\n")
                    .append(s, 100, 200).append("\n");
        }
        Files.writeString(dir.resolve("seqs.fa"), fasta);
        // Any one mismatch scores below 11, so only the planted sites pass.
        Files.writeString(dir.resolve("cut.txt"), ">GATA1 11.0 x\n>EBOX 11.0 x\n>NFY 11.0 x\n");
        // The background holds 50000 random bases, more than the 30000 that
        // randomFileGivesTheCutoffs asks for with -rsize.
        Files.writeString(dir.resolve("bg.fa"), ">bg\n" + random(rand, 50000) + "\n");
    }

    private static StringBuilder random(Random rand, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append("ACGT".charAt(rand.nextInt(4)));
        }
        return sb;
    }

    /** Runs BraleRia.main, "%s" in args standing for dir, and returns what it printed. */
    private String run(String... args) throws IOException {
        // run calls writeData every time, so each test starts from freshly written files. A "%s"
        // anywhere in an argument becomes the temporary directory path.
        writeData();
        List<String> full = new ArrayList<>();
        for (String a : args) {
            full.add(a.replace("%s", dir.toString()));
        }
        // System.out is restored in finally, so an exception from main cannot leave later output
        // going into the buffer. The captured text is then echoed, so it still shows up in the
        // test log.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            BraleRia.main(full.toArray(new String[0]));
        } finally {
            System.setOut(out);
        }
        System.out.print(buffer);
        return buffer.toString();
    }

    private List<String> lines(String suffix) throws IOException {
        return Files.readAllLines(dir.resolve("seqs.fa" + suffix));
    }

    @Test
    void cutoffFileFindsThePlantedPairSignificant() throws IOException {
        // The cutoff file is given with -c, and the options come after the two data files.
        run("%s/pwms.txt", "%s/seqs.fa", "-c", "%s/cut.txt");

        // .dat has one line per sequence. Seq1 has no planted site and gives an empty line.
        List<String> dat = lines(".dat");
        assertEquals(1000, dat.size());
        assertEquals("1 2", dat.get(0).trim());
        assertEquals("", dat.get(1).trim());
        assertEquals("3", dat.get(3).trim());

        // The pair 1 2 is expected with support 125, which is the number of sequences where both
        // motifs were planted.
        assertTrue(lines(".fim").contains("1 2 (125)"), "fim: " + lines(".fim"));
        List<String> sig = lines(".sig");
        assertEquals(1, sig.size());
        String[] f = sig.get(0).split("\t");
        assertArrayEquals(new String[] { "2", "1", "2", "125" }, Arrays.copyOfRange(f, 1, 5));
        assertTrue(Double.parseDouble(f[5]) < 0.05);
    }

    @Test
    void randomFileGivesTheCutoffs() throws IOException {
        // The options stand before the data files here. -r takes bg.fa as its value, but the
        // reported size follows -rsize (30000). Each motif's cutoff is printed on a line that
        // starts with ">" followed by the name and a tab.
        String out = run("-r", "%s/bg.fa", "-per", "0.9999", "-rsize", "30000", "%s/pwms.txt", "%s/seqs.fa");

        assertTrue(out.contains("Generating cutoff scores from sequence of size 30000"), out);
        for (String name : NAMES) {
            assertTrue(out.contains(">" + name + "\t"), out);
        }
        assertEquals(1000, lines(".dat").size());
        assertTrue(lines(".fim").stream().anyMatch(l -> l.startsWith("1 2 (")));
        assertTrue(lines(".sig").stream().anyMatch(l -> l.contains("\t2\t1\t2\t")));
    }

    @Test
    void randomWithoutFileUsesTheInputSequences() throws IOException {
        // -r is the last argument, so Options gives it a null value. The cutoffs then come from
        // all 200000 bases of the input.
        String out = run("%s/pwms.txt", "%s/seqs.fa", "-b", "s", "-r");

        assertTrue(out.contains("Generating cutoff scores from sequence of size 200000"), out);
        assertTrue(out.contains("Significance scoring generated"), out);
        assertEquals(1000, lines(".dat").size());
        assertTrue(Files.exists(dir.resolve("seqs.fa.fim")));
    }

    @Test
    void longFormatListsEachHit() throws IOException {
        String out = run("%s/pwms.txt", "%s/seqs.fa", "-c", "%s/cut.txt", "-l");

        List<String> dat = lines(".dat");
        // The long format writes two lines per sequence: a header and a hit line. For seq0, the
        // hit line lists motif 1 on + at 20 and motif 2 on + at 100. Seq1 has no hits and gives
        // "0".
        assertEquals(2000, dat.size());
        assertEquals(">seq0 0.6", dat.get(0));
        assertTrue(dat.get(1).matches("1\t\\+\t20\t[\\d.]+\t2\t\\+\t100\t[\\d.]+\t2"), dat.get(1));
        assertEquals(">seq1 0.6", dat.get(2));
        assertEquals("0", dat.get(3));
        // The miner reads only the short format.
        assertTrue(out.contains("Fim encountered errors"), out);
    }

    /**
     * The child runs the same java binary and classpath as the test. Its stderr is merged into
     * stdout, so one stream carries every message.
     */
    private static Process start(String... args) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "braleria.BraleRia"));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    private static void assertRefused(String message, Process p) throws Exception {
        // All output is read before waitFor, so the child cannot block on a full pipe. A refusal
        // must end with status 1 and print both the message and the usage text.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor(), out);
        assertTrue(out.contains(message), out);
        assertTrue(out.contains(BraleRia.getUsage()), out);
    }

    @Test
    void refusesBadCommandLines() throws Exception {
        // The data files are written first, so only the options cause each refusal: no data
        // arguments at all, -c together with -r, neither -c nor -r, and -b x with -r.
        writeData();
        String pwms = dir + "/pwms.txt", seqs = dir + "/seqs.fa";
        assertRefused("Expected 2 data arguments", start());
        assertRefused("You may not specify use of both", start(pwms, seqs, "-c", dir + "/cut.txt", "-r"));
        assertRefused("You must use a defined cutoff", start(pwms, seqs));
        assertRefused("Please enter a valid cutoff", start(pwms, seqs, "-b", "x", "-r"));
    }
}
