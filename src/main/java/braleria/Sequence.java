package braleria;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * Input DNA DNA Sequence information created from various file types
 *
 */
public abstract class Sequence {
    
    /**
     * List of types of sequences
     */
    public static enum SequenceType {STANDARD ('s'),RANDOM('r');
    private char c;
    SequenceType(char c){this.c=c;}};
    
    /**
     * DNA strands
     */
    public static enum SequenceStrand {
        Plus ('+'), Minus ('-');        
        final char code;
        SequenceStrand(char code){
            this.code = code;
        }
        public String toString() {
            return code + "";
        }
    }
    
    /*Properties or attributes associated with each sequence*/
    String header; //Header, starts with > 
    String sequence = ""; //DNA sequence consisting of ATCG....etc
    float maxScore = Float.NEGATIVE_INFINITY; //Maximum score of sequence site found in Sequence
    float minScore = Float.POSITIVE_INFINITY; //Minimum score of seqeunce site found in Sequence
    
    
    /**
     * Set the attributes of the sequence
     * @param attributes list to be parsed
     * @throws IOException
     * @throws NumberFormatException
     */
    protected abstract void setAttributes(String attributes) throws IOException, NumberFormatException;
    
    /**
     * Append the sequence with the passed String
     * @param sequence
     */
    private void appendSequence(String sequence){
    	// Lines are joined with no separator, so a sequence wrapped over many lines becomes one
    	// string.
    	this.sequence += sequence;
    }
    
    /**
     * Method for creating a Sequence of a certain type
     * 
     * @param type - type of class to create
     * @param attributes - string of attributes of this sequence
     * @return Sequence object which extends some protected subclass
     * @throws IOException 
     */
    public static Sequence create(SequenceType type, String attributes) throws IOException {
        // RANDOM ignores the attributes and uses a fixed header, and a null type returns null.
        if (type == SequenceType.STANDARD)
            return new SequenceFASTA(attributes);
        else if (type==SequenceType.RANDOM)
            return new SequenceRANDOM(">Random Background");
        else
            return null;
    }
    
    
    /**
     * Load a set of sequences from file of a specific type
     * 
     * @param InFileTF - input filename
     * @param type - type of sequence to be loaded
     * @param enough - how many sequences should be pulled, 0 or -1 = all
     * @return collection of Sequence objects
     * @throws IOException 
     */
    public static Collection<Sequence> loadSequences(String InFileTF, SequenceType type, int enough) throws IOException {
    	List<Sequence> aSequences = new ArrayList<Sequence>();
    	BufferedReader br = null;    	
    	Sequence s = null;
    	if (type == SequenceType.STANDARD)
    		s = new SequenceFASTA();
    	else if (type==SequenceType.RANDOM)
    		s = new SequenceRANDOM();
    	else
    		throw new IOException("Unknown Sequence type:"+ type);
     

		try {

			br = new BufferedReader(new FileReader(InFileTF));
			String line;

			while ((line = br.readLine()) != null) {
				
				//How this works is that one create one class and adds on all sequences until a > is seen,
				//then a new class object is created and any more lines are added to it instead
				if (line.startsWith(">")) {
					// A count of 0 or less reads the whole file. Otherwise reading stops at the
					// first header after that many sequences, so the last one keeps its lines.
					if(enough > 0 && aSequences.size() >= enough)
						break;
					// Each header line starts a new SequenceFASTA, whatever type was requested,
					// and later lines append to it until the next header.
					s = new SequenceFASTA(line);
					// add sequence
					aSequences.add(s);
				} else {

					// Lines before the first header belong to no sequence.
					if (aSequences.isEmpty()) throw new IOException("This fasta sequence does not have a header beginning with >");
					s.appendSequence(line);
				}

			}
			return aSequences;
		} finally {
			if (br != null) {
				br.close();
			}
		}
    }
    

    /** 
     * Check for standard nucleotides
     * 
     * @param c
     * @return true if base is a standard nucleotide
     */
    protected boolean isStandardNucleotide(char c) {
    	c = Character.toUpperCase(c);
        if(c=='A' || c=='C' || c=='G' || c=='T') {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Get the complementary DNA strand
     * 
     * @return String of cDNA in reverse direction
     */
    protected String getCDNA() {
        // Reversing and then complementing each base gives the reverse complement, in upper
        // case. Characters other than A, C, G and T in either case are left as they are.
        StringBuilder sb = new StringBuilder(sequence).reverse();
                
        for (int i = 0; i < sb.length(); i++) {
            switch(Character.toUpperCase(sb.charAt(i))) {
                case('A'): sb.setCharAt(i, 'T');
                           break;
                case('C'): sb.setCharAt(i, 'G');
                           break;
                case('G'): sb.setCharAt(i, 'C');
                           break;
                case('T'): sb.setCharAt(i, 'A');
                           break;
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Reset the the stored High and Low scores
     */
    protected void resetScores(){
    	maxScore = Float.NEGATIVE_INFINITY;
    	minScore  = Float.POSITIVE_INFINITY;
    }
    
    /**
     * Get the lowest score stored for this sequence
     * @return a float score
     */
    protected float getMinScore() {
    	return minScore;
    }
    
    /**
     * Get the highest score stored for this sequence
     * @return a float score
     */
    protected float getMaxScore() {
    	return maxScore;
    }
    
    /**
     * Sets a new minimal score for this sequence
     * @param score candidate for the new minimal score
     */
    protected void setMinScore(float score) {
    	// Scores only move outward, so after resetScores the first recorded score becomes both
    	// minimum and maximum.
    	if(score < minScore)
    		minScore = score;
    }
    
    /**
     * Sets a new maximum score for the sequence
     * @param score candidate for the new maximum score
     */
    protected void setMaxScore(float score) {
    	if(score > maxScore)
    		maxScore = score;
    }
    
    /**   
     * Print the sequence with special formatting
     * 
     */
    protected void printTF() {
        System.out.println(header);
        
        // line length
        int n = 20000;
        
        // Integer division floors. For example, 45000 bases print as two lines of 20000
        // and a last line of 5000, and an exact multiple gets no extra line.
        int wrap = sequence.length() / n;
        int i = 0;
        
        if (sequence.length() > n) {
            for (i = 0; i < wrap; i++)
                System.out.println(sequence.substring(i * n, (i + 1) * n));
        
            int diff = sequence.length() - i * n;
            if (diff != 0)
            	System.out.println(sequence.substring(i*n, i*n + diff));
            
        } else {
            System.out.println(sequence);
        }
    }
    
    /**
     * Format a sequence for output
     * @return String of sequence with header and indents set
     */
     protected StringBuffer tfOutput() {
        // line length
    	StringBuffer sb = new StringBuffer(header + "\n");
        int wrap=sequence.length();
        int n = 50;
        if (sequence.length() > n) {
              // For example, 120 bases give two 50-base lines and a last line of 20, each followed
              // by a newline.
              wrap = sequence.length() / n;
            int i = 0;

            for (i = 0; i < wrap; i++){
            	sb.append(sequence.substring(i * n, (i + 1) * n));
            	sb.append("\n");
            }
            int diff = sequence.length() - i * n;
            if (diff != 0){
            	sb.append(sequence.substring(i * n, i * n + diff));
            	sb.append("\n");
            }
        } else {
        	sb.append(sequence);
        }
        return sb;
    }
    
    /**
     * Returns the input header String that starts with ">"
     */
    public String toString(){
    	return header;
    }
    


    /**
    * Calculates score for a PWM for both forward and reverse strands fo the sequence and records them 
    * if they meet the given threshold. 
    *  
    * @param p - a PWM to score a sequence with
    * @param threshold - The threshold at which to save a motif site
    * 
    * @return a list of final motif sites that met the cutoff  
    */
    protected final List <MotifScore> scoreSequence(PWM p, float threshold) {  
    	List<MotifScore> aMpass = new ArrayList<MotifScore>(); 
    	String cDNA = getCDNA();
    	
    
    	/*Cursors for the sequence, position, and pwm objects*/
    	int i = 0;
         int n = 0;
         
         /*Length of Sequence, length of PWM, the overall score, and score in the reverse direction*/
         int L = sequence.length();
         int W = p.getNumRows();
         float score = 0.0f;
         float rscore = 0.0f;
         
         for(int j =0; j<L; j++){
        	 
        	  i = 0;
              n = j;
              
              score = 0.0f;
              rscore = 0.0f;
         
	         // A window is scored only while its forward bases are A, C, G or T in either case; a
	         // window that meets another character or runs past the end gives no result.
	         while(n < L && i < W && 
	        		 this.isStandardNucleotide(sequence.charAt(n))){
	        	score +=p.getPosScore(i, sequence.charAt(n));
	        	// The same index n is used on both strings, so rscore walks the reverse complement
	        	// in step with the forward bases. A reverse base other than A, C, G or T rules out
	        	// the reverse site.
	        	rscore += this.isStandardNucleotide(cDNA.charAt(n)) ? p.getPosScore(i, cDNA.charAt(n)) : Float.NEGATIVE_INFINITY;
	            i++;
	            n++;
	            
	            // Only a full-length window is tested. Each strand is tested on its own, so one
	            // start can yield two sites.
	            if(i == W){
	                
	            	if(score >=threshold) {
	                
	                    MotifScore pass = new MotifScore(p, this, SequenceStrand.Plus, j, score);
	                    aMpass.add(pass);
	                    // Max and min track only sites that passed, so with no passing site they
	                    // keep their infinite starting values.
	                    this.setMaxScore(score);
	                    this.setMinScore(score);
	                }
	                                 
	                if(rscore >= threshold){
	                
	                    // The reverse window covers cDNA[j..n-1], the reverse complement of
	                    // forward bases L-n..L-j-1, so L - n is its start on the forward strand;
	                    // e.g. L=10, W=3, j=2 gives n=5 and start 5.
	                    MotifScore rpass = new MotifScore(p, this , SequenceStrand.Minus, L - (n), rscore);
	                    aMpass.add(rpass);
	                    this.setMaxScore(rscore);
	                    this.setMinScore(rscore);
	                }
	                
	            }
	         }  
         }
        
    	return aMpass;
    }
    
  
    /**
     * Horrible method of shuffling a Stringbuilder
     * WARNING : MAy be biased
     * @param sb
     * @return shuffled string
     */
    private static StringBuilder shuffle(StringBuilder sb){
    	char c = '\0';
    	char r = '\0';
    	for(int i =0; i < sb.length(); i ++){
			c = sb.charAt(i);
			// Each position swaps with any position in the buffer, drawn from a new Random. The
			// builder is changed in place and returned.
			int pick = new Random().nextInt(sb.length());
			r= sb.charAt(pick);
			sb.setCharAt(i, r);
			sb.setCharAt(pick, c);
			
		}
    	return sb;
    }
}
