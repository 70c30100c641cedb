/*
 * Tests Sequence.loadSequences with a limit on the number of sequences, and the ordering of
 * SequenceFASTA.
 */
package braleria;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequenceTest {

    @TempDir
    Path dir;

    @Test
    void limitedLoadKeepsTheLastSequenceWhole() throws IOException {
        String fa = Files.writeString(dir.resolve("s.fa"), ">s1\nAC\nGT\n>s2\nTT\n").toString();
        // With a limit of 1, only s1 is returned. Its lines AC and GT are joined into ACGT.
        List<Sequence> seqs = new ArrayList<>(Sequence.loadSequences(fa, Sequence.SequenceType.STANDARD, 1));

        assertEquals(1, seqs.size());
        assertEquals(">s1\nACGT", seqs.get(0).tfOutput().toString());
    }

    @Test
    void fastaSequencesOrderByChromosome() throws IOException {
        // chr2 sorts before chr10, so the order follows the chromosome number, not the text (as
        // text, "chr10" comes first).
        SequenceFASTA a = new SequenceFASTA(">chr2:1-5"), b = new SequenceFASTA(">chr10 x");
        assertEquals(-1, a.compareTo(b));
        assertEquals(1, b.compareTo(a));
    }
}
