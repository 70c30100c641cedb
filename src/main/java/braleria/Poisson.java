/*
 * Reads motif-combination lines from a running external Fim process, copies each one to the Fim
 * output file, and writes those whose significance estimate is below 0.05 to the result file. One
 * shared instance is used: init must supply the motif frequencies, total sequence length, sequence
 * count, output path and process source before CalculatePoisson runs. CalculatePoisson first
 * stores log binomial coefficients from logc. Then, for each line, CalculateSignificance leaves
 * the score in pCRM and the motifs plus support in sigValues, and toString formats those fields,
 * so it must be called right after a line passes.
 */
package braleria;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Scores the significance of the motif combinations reported by the Fim
 * process and writes those that pass to the output file.
 */
public class Poisson {

    /**
     * One-based count of lines read so far, written as the first column; lines that fail still
     * consume a number.
     */
    private int trxId;
    /**
     * Indexed by motif id as it appears in Fim output; Predict.getMotifFrequency leaves index 0 at
     * zero.
     */
    private float[] motifIDFreq;
    /**
     * logC[j] holds ln C(numSeq, j), reused for every line read.
     */
    private double[] logC;
    private int seqLen;
    private int numSeq;
    /**
     * Integer average sequence length, set in CalculatePoisson.
     */
    private int avgLen;
    private String fileOut;
    /**
     * Motif ids of the last passing line followed by its support; empty after a line that fails.
     */
    private int[] sigValues;
    double pCRM;
    private static IFimProcess fimProcess;
    private static Poisson uniqueInstance = new Poisson();

    private Poisson() {
    }

    public static Poisson getInstance() {
        return uniqueInstance;
    }

    public void init(float[] motifFreq, int seqLength, int numSequences, String fileOut, IFimProcess fimProc) {

        this.trxId = 0;
        this.seqLen = seqLength;
        this.numSeq = numSequences;
        this.fileOut = fileOut;
        this.motifIDFreq = motifFreq;
        this.fimProcess = fimProc;
    }

    /**
     * Reads the output of the Fim process, copies it to the Fim output file and
     * writes every significant combination to the output file.
     */
    public void CalculatePoisson() throws IOException {

        //Only need to pre-calculate for numSequences, capped at 10000
        int m = (10000 < numSeq) ? 10000 : numSeq;
        // With numSeq = 3 this gives logC = {0, ln 3, ln 3}, that is ln C(3,0), ln C(3,1), ln
        // C(3,2).
        logC = new double[m];

        for (int i = 0; i < m; i++) {
            logC[i] = logc(numSeq, i);
        }

        // With zero sequences the loop above does nothing, and this check prevents the division by
        // zero below.
        if (numSeq <= 0) {
            throw new IOException("Can not calculate for 0 sequences");
        }

        // Integer division, so 1050 bases over 10 sequences gives 105.
        this.avgLen = seqLen / numSeq;

        BufferedWriter bw = null, bwFim = null;
        BufferedReader input = null, stdError = null;
        int lineCount = 0;

        try {

            Process p = fimProcess.getProcess();
            input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));

            bw = new BufferedWriter(new FileWriter(this.fileOut, false));

            bwFim = new BufferedWriter(new FileWriter(fimProcess.getOutFile(), false));

            String line = "";
            while ((line = input.readLine()) != null) {

                // Every line is copied to the Fim output whether or not it is significant.
                bwFim.write(line + "\n");

                if (CalculateSignificance(line)) {
                    bw.write(this.toString());
                    lineCount++;
                }
            }

            // Waits for the process only after its output is fully read; the error stream is read
            // only if the exit code is non-zero.
            int exitVal = p.waitFor();
            if (exitVal != 0) {
                System.out.println("Fim encountered errors:" + stdError.readLine());
                // use the error stream from the process
                while ((line = stdError.readLine()) != null) {
                    System.out.println(line);
                }
            }

        } catch (InterruptedException iie) {
            iie.printStackTrace();
        } finally {
            if (bw != null) {
                bw.close();
            }
            if (bwFim != null) {
                bwFim.close();
            }
            if (input != null) {
                input.close();
            }
            if (stdError != null) {
                stdError.close();
            }
        }
        System.out.println("Significance scoring generated " + lineCount + " lines to " + this.fileOut);
    }

    /**
     * Computes the significance of one Fim result line (motif ids followed by
     * the support) from the average sequence length, the number of sequences
     * and the motif frequencies. Returns true if it is below 0.05.
     */
    private boolean CalculateSignificance(String fimResult) {

        // The last token is the support with any non-digits removed: "3 7 (12)" gives motifs {3,
        // 7} and support 12.
        String[] tokens = fimResult.trim().split("\\s+");
        int n = tokens.length - 1;
        int[] motifs = new int[n];
        // Reset before any check, so a failing line never leaves the previous line's values in
        // place.
        sigValues = new int[0];

        trxId++;
        // Only combinations of two or more motifs are scored.
        if (n < 2) {
            return false;
        }

        try
        {
            for (int i = 0; i < motifs.length; i++) {
                motifs[i] = Integer.parseInt(tokens[i]);
            }
            int support = Integer.parseInt(tokens[n].replaceAll("\\D+", ""));

            double pc = 0.0;
            double lambda = 0.0;

            // pc = 2 * avgLen * Σ_i f_i * Π_{j≠i} (1 - e^(-avgLen * f_j)), built in log space. For
            // two motifs with f = 0.001 and avgLen = 100, each term is 0.001 * 0.0952, and pc ≈
            // 200 * 1.90e-4 ≈ 0.038.
            for (int i = 0; i < n; i++) {
                lambda = Math.log((motifIDFreq[motifs[i]]));
                for (int j = 0; j < n; j++) {
                    if (j != i) {
                        double interim = Math.log(1 - Math.exp(-this.avgLen * (motifIDFreq[motifs[j]])));
                        lambda += interim;
                    }
                }
                pc += Math.exp(lambda);
            }
            pc = pc * avgLen * 2;

            double logpc = Math.log(pc);
            double logpcn = Math.log(1 - pc);

            // If pc is above 1, log(1 - pc) is NaN and the line is rejected.
            if (Double.isNaN(logpcn)) {
                return false;
            }

            // pCRM = 1 - Σ_{j<support} C(N,j) pc^j (1-pc)^(N-j), the binomial chance that at least
            // support of the N sequences hold the combination.
            pCRM = 1.0;
            for (int j = 0; j < support; j++) {
                double sigma = Math.exp(logC[j] + j * logpc + (numSeq - j) * logpcn);
                pCRM -= sigma;
            }

            double sumcm = 0;
            // sumcm = Σ_{i=2..n} C(M, i), where M is the number of motifs; with 10 motifs and n =
            // 3 that is 45 + 120 = 165, and it scales the tail probability.
            for (int i = 2; i <= n; i++) {
                sumcm += Math.exp(logc((motifIDFreq.length - 1), i));
            }

            pCRM = pCRM * sumcm;
            if (pCRM >= 0.05) {
                return false;
            }

            //Set values/////////////////
            sigValues = Arrays.copyOf(motifs, motifs.length+1);
            sigValues[motifs.length] = support;
            /////////////////////////////

            return true;

        } catch (NumberFormatException ne) {
            // Any token that is not an integer rejects the line; the support token is what gets
            // printed.
            System.out.println("NAN " + tokens[n]);
            return false;
        }
    }

    /**
     * ln C(total, sample) as the sum of ln((total - k + 1) / k) for k = 1..sample; it is 0 when
     * sample is 0 or negative.
     */
    private double logc(int total, int sample) {
        if (sample == 0) {
            return 0;
        }
        double z = 0;
        if (sample > 0) {
            for (int k = 1; k <= sample; k++) {
                z += Math.log(total - k + 1) - Math.log(k);
            }
        }
        return z;
    }

    /**
     * Formats trxId, number of motifs, the motif ids, the support and pCRM as tab-separated
     * fields, for example "5\t2\t3\t7\t12\t0.01\n".
     */
    @Override
    public String toString() {
        String ret = this.trxId + "\t" + (this.sigValues.length-1);
        for (int i=0; i < this.sigValues.length;i++)
            ret += "\t"+this.sigValues[i];
        ret += "\t" + this.pCRM+"\n";
        return ret;
    }
}
