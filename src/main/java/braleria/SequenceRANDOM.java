package braleria;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Background sequence created from the bases of other sequences
 */


public class SequenceRANDOM extends Sequence {

	protected SequenceRANDOM(){}
	/** 
	* Create a sequence from a FASTA header line
	* @param header
	*/
	protected SequenceRANDOM(String header) throws IOException{
		setAttributes(header);
	}

	/**
	 * Create a random background from a set of sequences
	 * 
	 * WARNING: If randSize is smaller than aSequences collectively, the random background
	 * will not be representative of the distribution of the original sequence
	 * 
	 * @param aSequences - Sequences to be used to create background set
	 * @param randSize - length of random set
	 * @throws IOException 
	 */
	public SequenceRANDOM(Collection<? extends Sequence> aSequences, int randSize) throws IOException{
		header =">Random background";
		StringBuilder sb = new StringBuilder();
		
		// With no input sequences, the background keeps its header and an empty sequence.
		if(aSequences.size() < 1)
			return;
		
		// A size below 1 becomes the combined length of the inputs, so the background is one copy
		// of them.
		if(randSize < 1){
			//arbitrarily re-size to it's original size 
			for(Sequence t : aSequences)
				randSize += t.sequence.length();
		}
		List<Sequence> SeqR = new ArrayList<Sequence>(aSequences);
       
        
        //set a standard character read frame
        char c;
       
        //Input sequences read by character paralell each other, and sequence length should be big enough
        //that more than 1 sequence is needed normally
        fill:
        while(sb.length()<randSize){
        for(Sequence r : SeqR)
        	for(int i =0; i < r.sequence.length(); i ++){
	        		c = r.sequence.charAt(i);
	        		sb.append(c);
	        		
	        		if(sb.length()>=randSize)
	        			break fill;
	        	}
        	// A pass over empty sequences adds nothing, and the background stays empty.
        	if(sb.length() == 0)
        		break;
        	}
        
        sequence = sb.toString();
	}
	
	/**
	 * Set the attributes of this object
	 * @param attributes
	 */
	 protected void setAttributes(String attributes) throws IOException, NumberFormatException {
	    	// The header must begin with ">"; otherwise construction fails with an IOException.
	    	if(attributes.startsWith(">")){
	    		this.header=attributes;
	    	}else{
	    		throw new IOException("Failed to create random sequence\n The attributes are not formatted correctly="+ attributes );
	    	}
	 }
	 
}
