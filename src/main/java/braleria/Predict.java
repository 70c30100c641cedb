/*
 * Runs the motif scan. It loads PWMs, sequences and per-PWM score cutoffs, either read from a file
 * or derived from a score distribution. Then, for each sequence, it collects hits at or above
 * cutoff, drops overlapping ones, writes one transaction line and counts motif occurrences.
 * Cutoffs and counts are indexed by PWM id, which equals list position after loadPWMs, so loadPWMs
 * must run before the cutoff methods and createTrx, and loadSequences before createTrx. The counts
 * gathered by createTrx feed getMotifFrequency, whose array is shifted by one to match the
 * one-based motif numbers written to transactions.
 */
package braleria;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class exposes capabilities of the Predictor and runs the process.
 */

public class Predict {

    private List<PWM> aPWM;
    /**
     * One cutoff per PWM, indexed by PWM id.
     */
    private float[] cutOffs;
    private List<Sequence> aSeqs;
    /**
     * Only echoed into the long transaction format.
     */
    private float percent = 0; // Default Percent Cut-Off
    /**
     * False, so createTrx overwrites its output file.
     */
    private boolean Appendtrx = false;
    /**
     * Hits per PWM id, summed over every sequence processed by createTrx.
     */
    private int[] Moccur;
    /**
     * Cached total length of all loaded sequences; 0 means not yet summed.
     */
    private int nonRandSeqLength=0;

    /**
     * PWM spreads the cutoff bins between the matrix's theoretical lowest and highest scores;
     * SEQUENCE uses the sequence's own reported minimum and maximum.
     */
    public enum CutoffBasis {
        PWM('p'), SEQUENCE('s');

        private char c;

        private CutoffBasis(char c) {
            this.c = c;
        }
    }

    public void setPercentCut(float f) {
        percent = f;
    }

    /**
     * Entry i+1 is the hit count of PWM i divided by total sequence length, so 50 hits over 10000
     * bases give 0.005; index 0 stays 0. It is empty before createTrx or when there are no bases.
     */
    public float[] getMotifFrequency() {
        if (Moccur == null) {
            return new float[0];
        }
        this.getNonRandomSequenceLength();
        if (this.nonRandSeqLength == 0) {
            return new float[0];
        }

        float[] motifIDFreq = new float[Moccur.length + 1];
        for (int i = 0; i < Moccur.length; i++) {
            motifIDFreq[i + 1] = (float) Moccur[i] / this.nonRandSeqLength;
        }
        return motifIDFreq;
    }

    public int getNonRandomSequenceLength() {
        if (this. nonRandSeqLength==0)
            for (Sequence s:aSeqs)
                this. nonRandSeqLength+=s.sequence.length();
        return this. nonRandSeqLength;
    }
    public int getNonRandomNumSequences()
    {
        return this.aSeqs.size();
    }

    public int loadPWMs(String InFileFWM, float pseudo) throws IOException {
        aPWM = PWM.loadPWMs(InFileFWM, pseudo);
        return aPWM.size();
    }

    /**
     * Reads header lines of the form ">name value extra" in order, and assigns them to PWMs by
     * position, so the order must match the PWM file. A null path returns 0 and leaves the cutoffs
     * unchanged.
     */
    public int loadMotifCutOffs(String InFileC) throws IOException {
        if (InFileC == null) {
            return 0;
        }
        cutOffs = new float[aPWM.size()];

        BufferedReader br = null;
        String line;

        int i = 0;
        try {
            br = new BufferedReader(new FileReader(InFileC));
            while ((line = br.readLine()) != null) {

                if (line.startsWith(">")) {
                    String[] split = line.split("\\s+");
                    // A malformed header stops reading, and the count check below then fails
                    // unless every PWM was already covered.
                    if (split.length < 3) {
                        System.out.println("Cutoff in incorrect format!");
                        break;
                    }
                    try {
                        float val = Float.parseFloat(split[1]);
                        // Extra entries are counted but not stored, so a file with too many
                        // entries also fails the check below.
                        if (i < cutOffs.length) cutOffs[i] = val;
                        i++;
                    } catch (NumberFormatException f) {
                        System.out.println("Cutoff in incorrect format!");
                        break;
                    }
                }
            }
        } finally {
            if (br != null) // close inputFile
            {
                br.close();
            }
        }
        // The reader is already closed here, so a count mismatch throws with no open file.
        if (i != aPWM.size()) {
            throw new IOException("Cutoff file number of entries not equal to # PWMs " + i + "!=" + aPWM.size());
        }

        return cutOffs.length;
    }

    public int loadSequences(String InFileTF, Sequence.SequenceType type) throws IOException {
        aSeqs = new ArrayList<Sequence>(Sequence.loadSequences(InFileTF, type,0));
        return aSeqs.size();
    }

    /**
     * Derives a score cutoff for every PWM from the distribution of its scores
     * over the given sequence: the cutoff is the score of the last bin whose
     * cumulative fraction does not exceed the percentile.
     */
    protected void createCutoffs(Sequence s, float percentile, CutoffBasis basis) {

        System.out.println("Generating cutoff scores from sequence of size " + s.sequence.length() + "...");
        if (aPWM.size() == 0) {
            return;
        }

        final int NUMBINS = 100000;
        cutOffs = new float[aPWM.size()];

        System.out.println("Motif\tCurrentScore\t%");
        for (PWM p : aPWM) {

            // The PWM's lowest possible score is used as the threshold for the score sample.
            float t = p.getMinScore();
            List<MotifScore> passed = s.scoreSequence(p, t);

            float maxScore = p.getMaxScore();
            float minScore = p.getMinScore();
            if (basis == CutoffBasis.SEQUENCE) {
                maxScore = s.getMaxScore();
                minScore = s.getMinScore();
            }

            float[] bins = new float[NUMBINS];
            int maxBin = NUMBINS - 1;
            // The range is split into maxBin intervals, so maxScore maps to the last index. With
            // min -10 and max 10, step ≈ 0.0002, and a score of 0 lands near bin 49999.
            float step = (maxScore - minScore) / (maxBin);
            for (MotifScore m : passed) {
                int bin = (int) Math.floor((m.score - minScore) / step);
                try {
                    // A score outside [minScore, maxScore] stops the JVM after printing its bin
                    // and the range.
                    bins[bin]++;
                } catch (ArrayIndexOutOfBoundsException e) {
                    System.out.println(e.getLocalizedMessage() + " @ bin " + bin + " for score:" + m.score + " min:" + minScore + " max:" + maxScore + " step:" + step);
                    System.exit(1);
                }
            }

            int sum = 0;
            // Turns each bin in place into the fraction of scores at or below it.
            for (int i = 0; i < bins.length; i++) {
                sum += bins[i];
                bins[i] = (float) sum / passed.size();
            }

            int k = 0;
            // Finds the first bin whose cumulative fraction exceeds the percentile and steps back
            // one. If that first bin is 500 with 0.91 against 0.9, then k = 499. If no bin exceeds
            // it, k ends at maxBin.
            while (k < maxBin) {
                if (bins[k] > percentile) {
                    if (k > 0) {
                        k--;
                    }
                    break; //we have bin index {k}
                }
                k++;
            }
            // The cutoff is the lower edge of bin k.
            float score = k * step + minScore;
            cutOffs[p.getID()] = score;
            // clean up inner scores.
            if (basis == CutoffBasis.SEQUENCE) {
                s.resetScores();
            }
            System.out.println(p.name + "\t" + String.format("%2.6f", score) + "\t" + String.format("%2.8f", bins[k]));
        }
    }

    /**
     * Each sequence goes through recordScores, then removeOverlaps, then one of the two writers,
     * and then the hit count.
     */
    public void createTrx(String OutDatFile, boolean formatLong) throws IOException {
        System.out.print("Creating transactions process...");
        BufferedWriter bw = null;
        try {

            bw = new BufferedWriter(new FileWriter(OutDatFile, this.Appendtrx));

            for (Sequence s : aSeqs) {
                List<MotifScore> aPass = recordScores(s);
                List<MotifScore> pass = removeOverlaps(aPass);

                if (formatLong) {
                    writeTrxOutput(s, percent, pass, bw);
                } else {
                    //Write fim requirement, clean output
                    writeDatOutput(pass, bw);
                }
                // Counts only the hits that survived the overlap filter.
                calculate_frequency(pass);
            }
        } finally {
            if (bw != null) {
                bw.close();
            }
        }
        System.out.println("done.");
    }

    /**
     * This method finds the motif scores and stores them.
     */
    private List<MotifScore> recordScores(Sequence s) throws IOException {
        // Needs cutoffs from loadMotifCutOffs or createCutoffs; hits of all PWMs are merged into
        // one list.
        List<MotifScore> aPass = new ArrayList<MotifScore>(aPWM.size());

        for (int i = 0; i < aPWM.size(); i++) {
            PWM p = aPWM.get(i);
            float t = this.cutOffs[p.getID()];
            List<MotifScore> passed = s.scoreSequence(p, t);
            aPass.addAll(passed);
        }

        return aPass;
    }

    /*
     * This method uses the MotifScore list, sorts them and creates a transaction
     * based off the top performing motifs
     */
    private List<MotifScore> removeOverlaps(List<MotifScore> aPass) throws IOException {

        if (aPass.size() == 0) {
            return new ArrayList<MotifScore>();
        }
        // Motif Distance threshold for Overlap Verification
        //Make sure no motifs 'overlap', score >dist
        int overlapDistance = 3;

        // After this sort, earlier hits take priority: any later hit within 3 positions of an
        // earlier hit that is still kept is dropped, whatever its motif or strand.
        Collections.sort(aPass, new MotifScore.byMotifScoreDesc());

        List<MotifScore> keep = new ArrayList<MotifScore>();

        // A sentinel compared by reference marks dropped hits, so no real hit can match it.
        MotifScore remove = new MotifScore(null, null, Sequence.SequenceStrand.Plus, -1, -1f);
        //Disallows Motif overlap, mark any range within overlapDistance for removal
        for (int i = 0; i < aPass.size() - 1; i++) {
            if (aPass.get(i) == remove) {
                continue;
            }

            MotifScore top = aPass.get(i);
            for (int j = i + 1; j < aPass.size(); j++) {
                MotifScore n = aPass.get(j);
                if (n == remove) {
                    continue;
                }

                //The difference between the two motif offsets is at most overlapDistance
                if (Math.abs(n.offset - top.offset) <= overlapDistance) {
                    aPass.set(j, remove); // remove items, mark them
                }
            }

        }
        //Only transfer items that are not marked with 'remove' (equal reference)
        for (MotifScore k : aPass) {
            if (k == remove) {
                continue;
            }
            keep.add(k);
        }
        return keep;
    }

    /**
     * This method counts the occurrences of each motif in the kept hits.
     */
    private void calculate_frequency(List<MotifScore> pass) {

        // Sized to the PWM count on first use; hit ids index into it directly.
        if (Moccur == null) {
            Moccur = new int[aPWM.size()];
        }

        for (MotifScore m : pass) {
            int pId = m.motif.getID();
            Moccur[pId] += 1;
        }
    }

    /**
     * Line i pairs PWM i's name with entry i+1 of the frequency array, in scientific notation.
     */
    public void printMotifFrequency() {
        float[] motiffreq = getMotifFrequency();
        if (motiffreq.length==0) return;

        DecimalFormat formatter = new DecimalFormat("0.######E0");
        System.out.println("Motif\tFrequency");
        for (int i = 0; i < motiffreq.length - 1; i++) {
            System.out.println(aPWM.get(i).name + "\t" + formatter.format(motiffreq[i + 1]));
        }
    }

    /*
     * This method writes the sequence with the percent cut-off, followed by the
     * kept motif hits (id, strand, offset, score) and their count.
     */
    private final void writeTrxOutput(Sequence s, float percent, List<MotifScore> pass, BufferedWriter bw) throws IOException {

        // The first line written is the sequence's string form and the percent. The second lists
        // each hit as id+1, strand, offset and score to four decimals, tab-separated, followed by
        // the hit count.
        StringBuilder sb = new StringBuilder();

        //Store all of the passed motifs
        if (pass != null && !pass.isEmpty()) {
            Collections.sort(pass);
        }

        for (MotifScore m : pass) {
            sb.append((m.motif.getID() + 1) + "\t" + m.strand + "\t" + m.offset + "\t" + String.format("%6.4f", m.score) + "\t");
        }

        sb.append(pass.size()); //number of kept motif hits
        bw.write(s + " " + percent + "\n");
        bw.write(sb.toString());
        bw.write("\n");
    }

    /**
     * Writes each distinct motif as id+1 once, in ascending order, each followed by a space, then
     * one extra space. Hits of PWMs 0, 2 and 0 give "1 3  ", and no hits give " ".
     */
    private final void writeDatOutput(List<MotifScore> pass, BufferedWriter bw) throws IOException {

        StringBuilder sb = new StringBuilder();

        int[] uniques = new int[this.aPWM.size() + 1];
        if (!pass.isEmpty()) {
            Collections.sort(pass);
        }
        for (MotifScore m : pass) {
            uniques[m.motif.getID() + 1] = 1;
        }

        for (int i = 0; i < uniques.length; i++) {
            if (uniques[i] == 1) {
                sb.append(i).append(" ");
            }
        }
        sb.append(" ");
        bw.write(sb.toString());
        bw.write("\n");

    }

    /*
     * This method prints the PWMs and writes them to the given file
     */
    public void writePWM(String outFile) throws IOException {
        // Prints each PWM's text form to the console, then writes the same text to the file,
        // replacing its contents.
        if (aPWM == null) {
            System.out.println("Matrix DNE!");
            return;
        }
        for (PWM m : aPWM) {
            System.out.println(m);
        }

        BufferedWriter outStream = null;
        try {
            outStream = new BufferedWriter(new FileWriter(outFile, false));
            for (PWM m : aPWM) {
                outStream.write(m.toString());
            }
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    /**
     * Pads to two integer digits, so -3.5 prints as "-03.50".
     */
    public void outputCutoffs() {
        DecimalFormat df = new DecimalFormat("00.00");
        for (int i = 0; i < cutOffs.length; i++) {
            System.out.println(aPWM.get(i).name + "\t" + df.format(cutOffs[i]));
        }
    }

    public void outputSequences() {
        for (Sequence s : aSeqs) {
            s.printTF();
        }
    }
}
