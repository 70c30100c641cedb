/*
 * Stores an external command's path, input file, support and output name. getProcess starts the
 * command, while getOutFile only returns the stored name.
 */
package braleria;

import java.io.IOException;

public class FimMAX implements IFimProcess {
    private String pathCmd = "";
    private String fileIn = "";
    private String fileOut = "";
    private int support;

    public FimMAX(String pathToCmd, int support, String fileIn, String fileOut){
	this.pathCmd = pathToCmd;
	this.support = support;
	this.fileIn = fileIn;
	this.fileOut = fileOut;
    }

    @Override
    public Process getProcess() throws IOException {
        String commandLine = pathCmd+" ";
	// The command writes to /dev/stdout, i.e. the launched process's own output stream, not to
	// fileOut.
	String params = fileIn+" "+support+" /dev/stdout";
	System.out.println("FIM execution..."+commandLine+params);
	Process p = Runtime.getRuntime().exec(commandLine+params);
	return p;
    }

    @Override
    public int getSupport() {
    	return support;
    }

    @Override
    public String getOutFile() {
    	return fileOut;
    }
}
