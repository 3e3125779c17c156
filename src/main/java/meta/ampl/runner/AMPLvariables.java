package meta.ampl.runner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import meta.util.FileUtils;

/**
 * Get all of the variables in the model, which could be quite 
 * extensive.
 * 
 */
public class AMPLvariables {
	/**
	 * Writes every variable name and value of the model in one table.
	 */
	private static final String displayVarsFormat    = "display {j in 1.._nvars} (_varname[j],_var[j]) > '%s';";
	private static final String closeFileFormat              = "close '%s';"; 

	/** The temporary AMPL file where the solution is saved */
	private File file = null;
	/** The name of the temporary temporary file (derived from <code>file</code> */
	private String filename = null;
	
	public List<String> getCmds() throws AMPLException {
		
		// Create a temporary file to hold the results from AMPL
		// The filename is kept for bulding later messages to AMPL
		try {
			file = File.createTempFile("var",".txt");
		} catch (IOException e) {
			throw new AMPLException(e.getMessage());
		}
		
		List<String> cmds = new ArrayList<>();
		
		// SAve the name of the file for later use
		filename = file.getPath();
		
		// Display {j in 1.._nvars} (_varname[j],_var[j]) > filename;
		String displayCmd = String.format(displayVarsFormat,filename);
		cmds.add(displayCmd);
		
		//close filename;
		String closeCmd = String.format(closeFileFormat,filename);
		cmds.add(closeCmd);
		
		return cmds;
	}
	
	/**
	 * Wait for the variables file written by AMPL and read all of the
	 * model variables from it.
	 * @return Map of variables
	 * @throws AMPLException Internal error from AMPL or wait simply timed out.
	 */
	public Map<String,Variable> getVariables() throws AMPLException {
		Map<String,Variable> map = null;
		
		// Generate a thread to wait for the output (this would be better with
		// a wakeup in order to prevent wake-up at discrete intervals
		BlockingQueue<Integer> q = new ArrayBlockingQueue<>(1);
		
		// Wait until AMPL has written to the output file
		AMPLwait wait = new AMPLwait(file,1,q);
		wait.start();
		try {
			Integer j = q.take();
			if ( j.intValue() > 0 )  {
				throw new AMPLException("TimeOut waiting for " + filename);
			}
			
			// Read solve result entry
			List<String> lines = FileUtils.read(filename);
			file.delete();
			
			map = new HashMap<>();
			// From lines, extract desired variables
			for ( String line : lines ) {
				// Separate on white space
				String [] s = line.split("\\s+");
				
				// Lines starting with a colon are table headers and are skipped.
				if ( s[0].startsWith(":")) {
					continue;
				}
				if ( s[0].startsWith(";")) {
					// A semicolon ends the AMPL display table, so parsing stops there.
					return map;
				}
				
				/*
				0 x[off_fwd_wing_continue,loa_short] 6.49519
				1 others                             0
				2 phi_diameter                       0.13
				3 phi_fus_length                     0.39
				4 phi_fwd_fus_length                 -12.3939
				5 phi_fwd_wing_pos                   0.811499
				6 phi_mid_fus_length                 0.391894
				7 phi_mid_wing_pos                   0.428194
				 */
				
				double d = Double.parseDouble(s[2]);
				// Field 0 is the index, field 1 the name, field 2 the value.
				Variable variable = new Variable(s[1],d);
				// A name repeated in the table overwrites the earlier entry.
				map.put(s[1],variable);
				
				
			}

		} catch (InterruptedException e) {
			throw new AMPLException(e.getMessage());
		}
		
		return map;
	}

	
}
