/*
 * Tests Poisson.CalculatePoisson with an IFimProcess stub whose process only runs cat on a
 * prepared .fim file, so no real miner is needed. This needs a cat command on the PATH. The test
 * checks that the miner output is copied to out.fim unchanged and that only the 1 2 pair reaches
 * out.sig.
 */
package braleria;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PoissonTest {

    @TempDir
    Path dir;

    @Test
    void keepsOnlySignificantCombinationsOfTwoOrMoreMotifs() throws IOException {
        Path fim = Files.writeString(dir.resolve("in.fim"), "1 (300)\n1 3 (150)\n1 2 (150)\n");
        // The stub reports a support of 100 and names out.fim, which is where Poisson is expected
        // to copy the miner lines.
        IFimProcess cat = new IFimProcess() {
            public Process getProcess() throws IOException {
                return new ProcessBuilder("cat", fim.toString()).start();
            }

            public int getSupport() {
                return 100;
            }

            public String getOutFile() {
                return dir.resolve("out.fim").toString();
            }
        };
        // Motif 3 is so frequent that the pc of "1 3" is above 1.
        float[] freq = { 0f, 0.0001f, 0.0001f, 0.5f };
        // Index 0 of freq is unused, and the motifs are numbered from 1.
        Poisson.getInstance().init(freq, 200000, 1000, dir.resolve("out.sig").toString(), cat);
        Poisson.getInstance().CalculatePoisson();

        assertEquals(Files.readAllLines(fim), Files.readAllLines(dir.resolve("out.fim")));
        List<String> sig = Files.readAllLines(dir.resolve("out.sig"));
        // "1 (300)" is dropped because it is a single motif, and "1 3" is dropped by its
        // frequency. That leaves "1 2 (150)".
        assertEquals(1, sig.size());
        assertTrue(sig.get(0).startsWith("3\t2\t1\t2\t150\t"), sig.get(0));
    }
}
