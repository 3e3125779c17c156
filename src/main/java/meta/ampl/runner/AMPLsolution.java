package meta.ampl.runner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import meta.util.FileUtils;

/**
 * Implementation of AMPL solution retrieval
 * 
 */
public class AMPLsolution {
	
	/**
	 * The first display truncates the file with > and the second appends with >>.
	 */
	private static final String displaySolveResultFormat    = "display solve_result > '%s';";
	private static final String displaySolveResultNumFormat = "display solve_result_num >> '%s';";
	/**
	 * Closing the file makes AMPL flush it, so its length can be polled.
	 */
	private static final String closeFileFormat              = "close '%s';"; 

	/** The temporary AMPL file where the solution is saved */
	private File file = null;
	/** The name of the temporary temporary file (derived from <code>file</code> */
	private String filename = null;
	

	
	public List<String> getCmds() throws AMPLException {
		
		// Create a temporary file to hold the results from AMPL
		// The filename is kept for bulding later messages to AMPL
		try {
			// A new temp file per call, so getCmds must come before getSolutionStatus on the same
			// object.
			file = File.createTempFile("sol",".txt");
		} catch (IOException e) {
			throw new AMPLException(e.getMessage());
		}
		
		List<String> cmds = new ArrayList<>();
		
		// SAve the name of the file for later use
		filename = file.getPath();
		
		// Display solve_result > filename;
		String displayCmd = String.format(displaySolveResultFormat,filename);
		cmds.add(displayCmd);
		
		// Display solve_result_num >> filename;
		String displayCmd2 = String.format(displaySolveResultNumFormat,filename);
		cmds.add(displayCmd2);
		
		//close filename;
		String closeCmd = String.format(closeFileFormat,filename);
		cmds.add(closeCmd);
		
		return cmds;
	}
	
	public SolutionStatus getSolutionStatus() throws AMPLException {

		// Generate a thread to wait for the output (this would be better with
		// a wakeup in order to prevent wake-up at discrete intervals
		BlockingQueue<Integer> q = new ArrayBlockingQueue<>(1);
		
		String text = "Unknown";
		int    code = -1;
		
		// Wait until the output file has reached its expected size
		AMPLwait wait = new AMPLwait(file,45,q);
		wait.start();
		try {
			Integer j = q.take();
			if ( j.intValue() > 0 )  {
				// The wait thread puts 1 on timeout and 0 on success.
				throw new AMPLException("TimeOut waiting for " + filename);
			}
			
			// Read solve result entry
			List<String> lines = FileUtils.read(filename);
			file.delete();
			// From lines, extract desired variables
			for ( String line : lines ) {
				// Separate on white space
				String [] s = line.split("\\s+");
				
				// Lines look like "name = value", so the value is field 2.
				if ( s[0].equals("solve_result")) {
					// solve_result = infeasible;
					text = s[2];
				}
				if ( s[0].equals("solve_result_num")) {
					// solve_result_num = <code>
					code = Integer.parseInt(s[2]);
				}
			}

		} catch (InterruptedException e) {
			throw new AMPLException(e.getMessage());
		}
		
		// If neither line is found the status stays Unknown with code -1.
		return new SolutionStatus(text,code);
	}

	
}
