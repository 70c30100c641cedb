/*
 * Runs the whole prediction pipeline once, with fixed input paths in place of command-line
 * options. main loads PWMs, FASTA sequences and cutoffs into one Predict, builds a random
 * background to derive percentage cutoffs, then hands the .dat path to createTrx and FimMAX and
 * passes motif frequencies to the Poisson singleton. An IOException at any step skips the
 * remaining steps, prints its message, and still reports the elapsed time. getUsage and doUserExit
 * describe options that this main does not parse.
 */
package braleria;

import java.io.IOException;
import java.text.DecimalFormat;

public class Tester {
	
	// Test
	public static void main(String args[]) {
		
		String userdir = System.getProperty("user.dir");
		
		// Default Inputs
		String inFileMatrix = userdir + "/input/PWMs.txt";
		String inFileCutoff = null; 
		String inFileSequences = userdir + "/input/Sequences/gata1.FASTA";
		String inFileRandom = userdir + "/input/randomseq1000k.1.txt";
		
		// Default Output Files
		String outFileDat = null;
		String outFileSig = null;
		String outFileFim = null;
		
		// Other variables
		float pseudo = .375f;
		long time = System.currentTimeMillis();
		int p = 0;
		int c = 0;
		int s = 0;
		int r = 0;
		float percentage = .9999f;
		int randSize = 100000;
		boolean formatLong=false;
		boolean useRandom=false;
		Predict.CutoffBasis basis = Predict.CutoffBasis.PWM;
		
		try {
			// instantiate Predict
			Predict pre = new Predict();
			
			// Load PWM 
			p = pre.loadPWMs(inFileMatrix, pseudo);
				
			//Load Sequences
			s = pre.loadSequences(inFileSequences, Sequence.SequenceType.STANDARD);
			
			//Load provided cutoffs
			c = pre.loadMotifCutOffs(inFileCutoff);
			
			
			//Set output files
			outFileDat = inFileSequences + ".dat";
			// Output names append an extension to the sequence path, for example gata1.FASTA.fim.
			outFileFim = inFileSequences + ".fim";
			outFileSig = inFileSequences + ".sig";
			
				//load Random Sequences if provided
				useRandom =true;
				pre.setPercentCut(percentage);
			
			// With this pattern the .9999 fraction prints as 99.99%.
			DecimalFormat df = new DecimalFormat("00.00%");
			System.out.println("Read in " + p + " PWMS, " + c + " cutoffs, " + s + " Sequences." );
			System.out.println("Using sequence file " + inFileSequences + " and " + df.format(percentage) + " cutoff");
			
			if(useRandom){			
				 // A count of 0 reads every record, and the new background repeats those bases in
				 // file order until it holds randSize characters, here 100000.
				 SequenceRANDOM rand = new SequenceRANDOM(Sequence.loadSequences(inFileRandom,
						 Sequence.SequenceType.RANDOM, 0), randSize);
				 pre.createCutoffs(rand, percentage, basis);
			}
			
			if(r>0)
				System.out.println("Read in " + r + " Random Sequences" );			
			
			// The same .dat path is passed to FimMAX below, together with the .fim path.
			pre.createTrx(outFileDat, formatLong);
									
	        //run FIM
	        IFimProcess fimMax = new FimMAX(userdir + "/fim_maximal",100, outFileDat, outFileFim);
	        Poisson poisson = Poisson.getInstance(); 
	        pre.printMotifFrequency();
	        poisson.init(pre.getMotifFrequency(), pre.getNonRandomSequenceLength(), pre.getNonRandomNumSequences(), 
	        		outFileSig, fimMax);
	        poisson.CalculatePoisson();
	        
		} catch (IOException e) {
			System.out.println("Error reading input or writing output file. Please check paths and names."); 
			System.out.println(e.getMessage());
		}
		time = System.currentTimeMillis() - time;
		// Integer division truncates, so a run of 119999 ms reports 1 min.
		System.out.println("\nexecution time: " + time / 60000 + " min.");
	}
	
	
	/**
	 *  Returns the usage description of BraleRia
	 *  @return the usage description of BraleRia
	 */
	public static String getUsage() {
	    StringBuffer sb= new StringBuffer();
	    sb.append("java BraleRia [options] <PWM File in> <Sequences.Fasta in> \n") 
	    .append("-c <Cutoff file in> Cutoff file format\n")
	    .append("-r <Random.Fasta in> .FASTA file format\n")
	    .append("\t -b <% cutoff basis>: (p)wm or (s)equence>, default: (p)wm\n")
	    .append("\t -per <[0-1]>: .60 = cutoff default \n")
	    .append("-l Output results in long format\n");
	    return sb.toString();
	}

	/**
	 * Displays how to use the BraleRia CLI and quits
	 * @param message
	 *            message to be displayed before the exit
	 */
	public static void doUserExit(String message) {
	     System.out.println(message);
	     System.out.println(getUsage());
	     // The JVM stops here with status 1, so callers never get control back.
	     System.exit(1);
	
	 }

	
}
