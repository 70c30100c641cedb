/*
 * Contract for starting an external process and reporting its support and output name.
 */
package braleria;

import java.io.IOException;

public interface IFimProcess {
   public Process getProcess() throws IOException;
   public int getSupport();
   public String getOutFile();
}
