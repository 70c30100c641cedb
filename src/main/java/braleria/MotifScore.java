/*
 * Records one motif hit: its matrix, sequence, strand, offset and score. The natural order sorts
 * by motif ID, then offset. The nested comparators give offset-only and descending-score orders.
 */
package braleria;

import java.util.Comparator;

import braleria.Sequence.SequenceStrand;

public class MotifScore implements Comparable<MotifScore> {
    /**
     * A shared counter gives each new instance the next id, starting at 1.
     */
    static int sid = 0;

    int id;
    PWM motif;
    Sequence seq;
    SequenceStrand strand;
    int offset;
    float score;

    public MotifScore(PWM motif, Sequence s, SequenceStrand strand,
                      int offset, float score) {
        sid++;
        id = sid;
        this.motif = motif;
        this.seq = s;
        this.strand = strand;
        this.offset = offset;
        this.score = score;
    }

    @Override
    public String toString() {
        // getID() + 1 is numeric addition before the string concatenation, so ID 0 prints as 1.
        return motif.getID() + 1 + "\t" + strand + "\t" + offset + "\t"
                + String.format("%6.4f", this.score) + "\t";
    }

    @Override
    public int compareTo(MotifScore o) {

        Comparator<MotifScore> pos = new byMotifPosition();
        // Hits with the same motif ID and offset compare equal, whatever their strand or sequence.
        return (this.motif.getID() < o.motif.getID() ? -1 : (this.motif
                .getID() == o.motif.getID()) ? pos.compare(this, o) : 1);
    }

    protected static class byMotifPosition implements Comparator<MotifScore> {
        @Override
        public int compare(MotifScore a, MotifScore b) {
            return a.offset < b.offset ? -1 : a.offset == b.offset ? 0 : 1;
        }
    }

    protected static class byMotifScoreDesc implements Comparator<MotifScore> {
        @Override
        public int compare(MotifScore a, MotifScore b) {
            // A higher score sorts first, so 0.9 comes before 0.7.
            return a.score == b.score ? 0 : a.score < b.score ? 1 : -1;
        }
    }

}
