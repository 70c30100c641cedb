/*
 * Reads position weight matrices and FASTA sequences, gets motif cutoffs from a file (-c) or from
 * random sequences (-r), then runs the analysis. A single Predict instance holds all loaded data.
 * Its .dat transaction file feeds an external program wrapped by FimMAX, and the Poisson singleton
 * writes the .sig file. Every output name is the sequence file name plus a suffix, and any input
 * error ends the run through doUserExit.
 */
package braleria;

import java.io.IOException;
import java.text.DecimalFormat;

import braleria.Options.Multiplicity;
import braleria.Options.Separator;
import braleria.Predict.CutoffBasis;
import braleria.Sequence.SequenceType;

public class BraleRia {

    public BraleRia() {
    }

    /**
     * Positional arguments are the PWM file, then the sequence file. The elapsed time is printed
     * even when an IOException cut the run short.
     */
    public static void main(String[] args) {
        String userdir = System.getProperty("user.dir");
        String inFileMatrix = null;// PWMs
        String inFileCutoff = null;// Cutoffs
        String inFileSequences = null;// Fasta
        String inFileRandom = null; // Random Fasta
        String outFileDat = null;
        String outFileFim = null;
        String outFileSig = null;
        // Fixed pseudocount passed to loadPWMs; no option changes it.
        float pseudo = 0.375f;
        long time = System.currentTimeMillis();
        int p = 0, c = 0, s = 0, r = 0;
        float percentage = 0.6f;
        int randSize = 0;
        boolean formatLong = false, useRandom = false;
        CutoffBasis basis = CutoffBasis.PWM;

        try {
            Predict pre = new Predict();
            Options opt = new Options(args, 2);

            opt.getSet().addOption("c", Separator.BLANK,
                    Multiplicity.ZERO_OR_ONE);
            opt.getSet().addOption("r", Separator.BLANK,
                    Multiplicity.ZERO_OR_ONE);
            opt.getSet().addOption("l", Multiplicity.ZERO_OR_ONE);
            opt.getSet().addOption("per", Separator.BLANK,
                    Multiplicity.ZERO_OR_ONE);
            opt.getSet().addOption("rsize", Separator.BLANK,
                    Multiplicity.ZERO_OR_ONE);
            opt.getSet().addOption("b", Separator.BLANK,
                    Multiplicity.ZERO_OR_ONE);

            if (!opt.check()) {
                // Errors encountered
                doUserExit(opt.getCheckErrors());
            }
            // Reached only when check() passed, because doUserExit ends the JVM.
            inFileMatrix = opt.getSet().getData().get(0);
            p = pre.loadPWMs(inFileMatrix, pseudo);

            inFileSequences = opt.getSet().getData().get(1);
            s = pre.loadSequences(inFileSequences,
                    SequenceType.STANDARD);

            // For input seqs.fa the outputs are seqs.fa.dat, seqs.fa.fim and seqs.fa.sig, next to
            // the input.
            outFileDat = inFileSequences + ".dat";
            outFileFim = inFileSequences + ".fim";
            outFileSig = inFileSequences + ".sig";

            // Exactly one cutoff source is required: giving both flags exits here, and giving
            // neither exits in the final else.
            if (opt.getSet().isSet("c") && opt.getSet().isSet("r")) {
                doUserExit("You may not specify use of both a cutoff file (-c) and random cutoff file (-r).\nPlease choose one of the other.");
            }

            if (opt.getSet().isSet("c")) {
                inFileCutoff = opt.getSet().getOption("c").getResultValue(0);
                c = pre.loadMotifCutOffs(inFileCutoff);
            } else if (opt.getSet().isSet("r")) {
                // -b is read only with -r and matched case-insensitively, so "PWM", "p",
                // "Sequence" and "s" are accepted. Without -b the basis stays PWM.
                if (opt.getSet().isSet("b")) {
                    String x = opt.getSet().getOption("b").getResultValue(0)
                            .toLowerCase();
                    if (x.equals("pwm") || x.equals("p"))
                        basis = CutoffBasis.PWM;
                    else if (x.equals("sequence") || x.equals("s"))
                        basis = CutoffBasis.SEQUENCE;
                    else
                        doUserExit("Please enter a valid cutoff: (p)wm or (s)equence\n");
                }
                inFileRandom = opt.getSet().getOption("r").getResultValue(0);
                // With no value after -r, the sequence file itself serves as the random source.
                if (inFileRandom == null) {
                    inFileRandom = inFileSequences;
                }
                useRandom = true;
            } else {
                doUserExit("You must use a defined cutoff or generate one with the random option.");
            }

            if (opt.getSet().isSet("l")) {
                formatLong = true;
            }

            if (opt.getSet().isSet("per")) {
                percentage = Float.parseFloat(opt.getSet().getOption("per")
                        .getResultValue(0));
            }
            // Set even when cutoffs came from a file, so Predict always gets -per or the 0.6
            // default.
            pre.setPercentCut(percentage);

            // The percent pattern multiplies by 100, so 0.6 prints as 60.00%.
            DecimalFormat df = new DecimalFormat("00.00%");
            System.out.println("Read in " + p + " PWMS, " + c
                    + " cutoffs, " + s + " Sequences.");
            System.out.println("Using sequence file " + inFileSequences
                    + " and " + df.format(percentage) + " cutoff");

            if (useRandom) {
                if (opt.getSet().isSet("rsize")) {
                    randSize = Integer.parseInt(opt.getSet()
                            .getOption("rsize").getResultValue(0));
                }
                // Runs after -per is parsed, so createCutoffs gets the final percentage. randSize
                // stays 0 without -rsize.
                SequenceRANDOM rand = new SequenceRANDOM(
                        Sequence.loadSequences(inFileRandom,
                                SequenceType.RANDOM, 0),
                        randSize);
                pre.createCutoffs(rand, percentage, basis);
            }

            if (r > 0)
                System.out.println("Read in " + r + " Random Sequences");

            // Writes the transaction file that FimMAX below is given as input.
            pre.createTrx(outFileDat, formatLong);
            // The program is expected as fim_maximal in the working directory and is run with
            // support 100.
            IFimProcess fimMax = new FimMAX(userdir + "/fim_maximal",
                    100, outFileDat, outFileFim);
            Poisson poisson = Poisson.getInstance();
            pre.printMotifFrequency();
            // init must come before CalculatePoisson.
            poisson.init(pre.getMotifFrequency(),
                    pre.getNonRandomSequenceLength(),
                    pre.getNonRandomNumSequences(), outFileSig, fimMax);
            poisson.CalculatePoisson();

        } catch (IOException e) {
            System.out.println("Error reading input or writing output file. Please check paths and names.");
            System.out.println(e.getMessage());
        }
        time = System.currentTimeMillis() - time;
        // Integer division truncates, so a 90000 ms run reports 1 min.
        System.out.println("\nexecution time: " + (time / (1000 * 60)) + " min."); // result in minutes

    }

    public static String getUsage() {
        StringBuffer sb = new StringBuffer();
        sb.append(
                "java -jar braleria.jar [options] <PWM File in> <Sequences.Fasta in> \n")
                .append("[options]:\n")
                .append("-c <Cutoff file in> Cutoff file format\n")
                .append("-r <Random.Fasta in> .FASTA file format\n")
                .append("-rsize Size of random sequence to create\n")
                .append("\t -b <% cutoff basis>: (p)wm or (s)equence>, default: (p)wm\n")
                .append("\t -per <[0-1]>: .60 = cutoff default \n")
                .append("-l Output results in long format\n");

        return sb.toString();
    }

    /**
     * Prints the message and usage, then exits with status 1. It never returns, so main needs no
     * else after each call.
     */
    public static void doUserExit(String message) {
        System.out.println(message);
        System.out.println(getUsage());
        System.exit(1);
    }
}
