/*
 * Reads position frequency matrices from a text file and turns each one into a log-odds weight
 * matrix measured against fixed A, C, G, T background frequencies. loadPWMs walks the file line by
 * line. A line starting with ">" creates a new PWM through the protected constructor, and each
 * later non-empty line goes to setRow, which appends one converted position. Lines before the
 * first header are skipped. getPosScore reads one base's score at one position, and the lowest and
 * highest possible total scores are built on first request by summing each row's minimum or
 * maximum.
 */
package braleria;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a PWM and stores the PWM as a log form.
 */

public class PWM implements Comparable<PWM> {

    /**
     * A matrix, representing the Position Weight Matrix. Length can vary.
     */
    protected ArrayList<float[]> M = new ArrayList<>();
    protected String name = "";
    private int Id = 0;
    /**
     * Pseudo count added to every count in setRow; loadPWMs replaces this default through the
     * constructor.
     */
    private float pseudo = 0.01f;
    /**
     * Infinite values mean "not yet computed": the getters fill these from the rows present at the
     * first call and keep them afterwards.
     */
    private float minScore = Float.NEGATIVE_INFINITY;
    private float maxScore = Float.POSITIVE_INFINITY;
    /**
     * Static count of headers accepted by the constructor, shared by every load in the JVM;
     * nothing shown resets it.
     */
    private static int numPWM;

    /**
     * Position in load order, starting at 0 for each file; Predict uses it to index its cutoff and
     * count arrays.
     */
    public int getID() {
        return Id;
    }

    public PWM() {
    }

    /**
     * Ids are handed out from 0 in file order, so each PWM's id equals its index in the returned
     * list.
     */
    public static List<PWM> loadPWMs(String InFileFWM, float pseudo) throws IOException {

        List<PWM> aPWM = new ArrayList<>();

        BufferedReader br = null;
        try {

            String line;
            PWM pwm = null;
            int id = 0;
            br = new BufferedReader(new FileReader(InFileFWM));
            while ((line = br.readLine()) != null) {

                if (line.startsWith(">")) { // new PFM
                    // A header without a tab-separated second field makes the constructor throw,
                    // which aborts the whole load.
                    pwm = new PWM(id++, line, pseudo);
                    aPWM.add(pwm);
                } else if (pwm == null) {
                    continue; // ignore
                } else if (!line.isEmpty()) {
                    // Blank lines inside a matrix are skipped; any other line must hold exactly
                    // four numbers.
                    pwm.setRow(line);
                }
            }
        } finally {
            // Runs even when a malformed row throws, so the reader is always closed.
            if (br != null) // close inputFile
            {
                br.close();
            }
        }
        return aPWM;
    }

    /**
     * The name is the first tab token cut at the first underscore and upper-cased, with the ">"
     * kept: ">ctcf_1\tX" gives ">CTCF".
     */
    protected PWM(int id, String attributes, float pseudo) throws IOException {
        this.Id = id;
        this.pseudo = pseudo;
        String[] tokens = attributes.split("\t");
        if (tokens.length >= 2 && tokens[0].startsWith(">")) {
            String n = tokens[0].split("_")[0].toUpperCase();
            this.name = n;
            numPWM++;
        } else {
            throw new IOException("This PFM is not formatted correctly:" + attributes);
        }

    }

    protected void setRow(String values) throws IOException {

        String[] tokens = values.split("\\s+");
        if (tokens.length != 4) {
            throw new IOException("PFM not formatted correctly, needs 4 columns {A,C,G,T}:" + values);
        }

        // Background frequencies for A, C, G, T
        double[] bk = new double[4];
        bk[0] = 0.290763621993511;
        bk[1] = 0.202156441211073;
        bk[2] = 0.205656409776978;
        bk[3] = 0.301423527018438;

        float[] row = new float[4];
        float sum = 0;
        for (int i = 0; i < 4; i++) {
            String c = tokens[i];
            row[i] = Float.parseFloat(c);
            sum += row[i];
        }

        //Add pseudo count factor and convert to Log values for PWM
        double total = sum + 4 * pseudo;
        // Each entry becomes ln(((count + pseudo) / (sum + 4 * pseudo)) / background). For counts
        // 10 0 0 0 with pseudo 0.01, A gives ln((10.01/10.04)/0.2908) ≈ 1.23 and C gives
        // ln((0.01/10.04)/0.2022) ≈ -5.31.
        row[0] = (float) Math.log(((row[0] + pseudo) / total) / bk[0]);
        row[1] = (float) Math.log(((row[1] + pseudo) / total) / bk[1]);
        row[2] = (float) Math.log(((row[2] + pseudo) / total) / bk[2]);
        row[3] = (float) Math.log(((row[3] + pseudo) / total) / bk[3]);

        M.add(row);
    }

    /**
     * Letters other than A, C, G and T, in either case, score 0, so they neither raise nor lower a
     * site's total.
     */
    protected float getPosScore(int row, char c) {
        c = Character.toUpperCase(c);
        if (row > M.size()) {
            System.out.println("Row range " + row + " exceeds Matrix:" + M.size());
            System.exit(1);
        }
        if (c == 'A') {
            return M.get(row)[0];
        } else if (c == 'C') {
            return M.get(row)[1];
        } else if (c == 'G') {
            return M.get(row)[2];
        } else if (c == 'T') {
            return M.get(row)[3];
        } else {
            return 0f;
        }
    }

    public int getNumRows() {
        return M.size();
    }

    /**
     * Sum of every row's best base score, the highest total any site as long as this matrix can
     * reach.
     */
    public float getMaxScore() {
        if (maxScore == Float.POSITIVE_INFINITY) {
            setMaxScore();
        }
        return this.maxScore;
    }

    /**
     * Sum of every row's worst base score; Predict uses it as the lowest bin edge and as a
     * threshold.
     */
    public float getMinScore() {
        if (minScore == Float.NEGATIVE_INFINITY) {
            setMinScore();
        }
        return this.minScore;
    }

    private float setMinScore() {
        this.minScore = 0f;
        for (float[] r : M) {
            this.minScore += Min(r);
        }
        return this.minScore;
    }

    private float setMaxScore() {
        this.maxScore = 0f;
        for (float[] r : M) {
            this.maxScore += Max(r);
        }
        return this.maxScore;
    }

    private float Min(float[] x) {
        float min = x[0];
        for (int i = 1; i < x.length; i++) {
            if (x[i] <= min) {
                min = x[i];
            }
        }
        return min;
    }

    private float Max(float[] y) {
        float max = y[0];
        for (int i = 1; i < y.length; i++) {
            if (y[i] >= max) {
                max = y[i];
            }
        }
        return max;

    }

    public int getNumPWM() {
        return numPWM;
    }

    /**
     * Writes "id)name", then one line per position with the four log values separated by spaces,
     * then a blank line.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(Id).append(")").append(name).append("\n");

        for (float[] r : M) {
            for (int c = 0; c < r.length; c++) {
                sb.append(r[c] + " ");
            }
            sb.append("\n");
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Compares by name alone, so two matrices with the same name compare as equal.
     */
    @Override

    public int compareTo(PWM o) {
        return name.compareTo(o.name);
    }
}
