package braleria;

import java.io.IOException;

/**
 * Sequence created from a FASTA file, or large text file of bases
 *
 */
public class SequenceFASTA extends Sequence implements Comparable<SequenceFASTA>,Cloneable {


    private String chr;
    private long start = 0;
    private long end = 0;
   

    /**
     * Constructor        
     */
    protected SequenceFASTA(){
       
    }
    
    /** 
     * Create a sequence from a FASTA file line
     * @param attributes
     */
    protected SequenceFASTA(String attributes) throws IOException{
    	setAttributes(attributes);
    }
    
    /**
     * Set the attributes of this object. The header must begin with ">" and is stored whole,
     * marker included; its name, up to the first ":" or space, is the chromosome.
     * @param attributes
     */
    @Override
    protected void setAttributes(String attributes) throws IOException, NumberFormatException {
    	if(attributes.startsWith(">")){
    		this.header=attributes;
    		this.chr=attributes.substring(1).split("[:\\s]")[0];
    	}else{
    		throw new IOException("This sequence's attributes are not formatted correctly="+ attributes );
    	}
    }


	public int compareTo(SequenceFASTA t) {
        int chr_num = 0;
        int tchr_num = 0;
        
        try {
            // The chromosome number is read after a three-character prefix, so "chr12" gives 12.
            chr_num = Integer.parseInt(chr.substring(3));
        } catch (NumberFormatException ex) {
            char c = chr.toLowerCase().charAt(chr.length() - 1);
            
            if((c == 'x') || (c == 'y')) {
                // X and Y rank by their character codes, 120 and 121, so they sort after numbered
                // chromosomes below 120.
                chr_num = (int)c;
            } else {
                throw new NumberFormatException("Error unknown chromosome " + chr + "!\n" + ex.getMessage());
            }
        }
        
        try {
            tchr_num = Integer.parseInt(t.chr.substring(3));
        } catch (NumberFormatException ex) {            
            char c = t.chr.toLowerCase().charAt(t.chr.length() - 1);
            
            if((c == 'x') || (c == 'y')) {
                tchr_num = (int)c;
            } else {
                throw new NumberFormatException("Error unknown chromosome " + t.chr + "!\n" + ex.getMessage());
            }
        }
        
        // On the same chromosome, order is by start and then end. Otherwise it is by chromosome
        // number.
        if(chr_num == tchr_num) {
            return (start < t.start) ? -1 : ((start == t.start) ? ((end < t.end) ? -1 : ((end == t.end) ? 0 : 1)) : 1 );
        } else {
            return (chr_num < tchr_num) ? -1 : 1;
        }
	}
	
   


 
	 @Override
	    protected Object clone() throws CloneNotSupportedException {
	        // The fields are Strings and longs, so the field-by-field copy shares nothing mutable.
	        return super.clone();
	    }
   
   
}
