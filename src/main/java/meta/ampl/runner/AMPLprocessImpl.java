package meta.ampl.runner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Runner runs an AMPL process as specified by the 
 * user. 
 * <p>
 * Established bridges to the AMPL process for moving 
 * data across the OS interface.
 * <ol>
 * <li>Data from the AMPL process to the Java process</li>
 * <li>Data from the Java process to the ANPL process</li>
 * <li>Error data from the AMPL to the Java process</li>
 * </ol>
 * These are implemented using a console thread, a terminal thread
 * and a error console thread, respectively.
 * 
 */
public class AMPLprocessImpl implements AMPLprocess {
	
	/** Reqeusts to AMPL to be passed */
	private BlockingQueue<List<String>> reqQ = null;
	
	/**
	 * Create the AMPL process
	 * @throws IOException JFC exception
	 * @throws AMPLException AMPL error
	 */
	public void runner() 
			throws IOException, AMPLException {
		
		// Path to the user directory containing the model(s)
		String working = getAMPLhome();
		
		// Capacity 200; add throws IllegalStateException if the terminal falls that far behind.
		reqQ     = new ArrayBlockingQueue<>(200);
	
		File dir = new File(working);

		// Command to start an AMPL process. The bulk of
		// the work is done by the console thread that 
		// accepts output from the AMPL process.
		ProcessBuilder pb = new ProcessBuilder(new File(dir, "ampl").getAbsolutePath(), "-i-");
		// AMPL starts in AMPL_HOME, so relative model and data paths resolve there.
		pb.directory(dir);
		Process process = pb.start();

		// Connect bridge to bring data back from AMPL
		InputStream output = process.getInputStream();
		// All three streams must be drained, or AMPL can block once an OS pipe buffer fills.
		Console console = new Console(output);
		console.start();

		// Console terminal bridge to send data to AMPL
		OutputStream input = process.getOutputStream();
		Terminal terminal = new Terminal(input,reqQ);
		terminal.start();
		
		// Error console bridge to read in exceptions from 
		// the AMPL environment.
		InputStream errOutput = process.getErrorStream();
		ErrorConsole errorConsole = new ErrorConsole(errOutput);
		errorConsole.start();
		
		// Just wait for AMPL to exit and issue one message to 
		// the consolen
		new Thread("WaitForAMPL") {
			@Override
			public void run() {
				try {
					// Only logs the exit code; callers are not told that AMPL has stopped.
					int rc = process.waitFor();
					System.out.println("AMPL Process exited with rc:" + rc);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	
	}

	@Override
	public Map<String, Variable> getVariables() throws AMPLException {
		AMPLvariables amplVars = new AMPLvariables();
		
		List<String> cmds = amplVars.getCmds();
		// The commands must be queued before waiting, since the wait polls the file they produce.
		reqQ.add(cmds);
		
		// Fetch the values and parse them
		return amplVars.getVariables();
	}

	@Override
	public void setData(List<String> text) throws AMPLException  {
		List<String> list = new ArrayList<String>();
		// The data text goes in data mode and the trailing model statement switches AMPL back.
		list.add("data;");
		list.addAll(text);
		list.add("model;");
		reqQ.add(list);
	}
	
	@Override
	public void setModel(List<String> text) throws AMPLException  {
		// Model text is queued as is; the terminal strips trailing comments.
		reqQ.add(text);
	}
	
	@Override
	public void setSolver(Solver solver) throws AMPLException  {
		
		// Support only IPOPT at present time
		post("option solver ipopt;");
	}
	
	@Override
	public void solve() throws AMPLException  {
		post("solve;");
	}
	
	@Override
	public void reset() throws AMPLException  {
		post("reset;");
	}
	
	/**
	 * Simple utility to issue a single command
	 * @param text The text to be sent
	 */
	private void post(String text) {
		List<String> list = new ArrayList<String>();
		list.add(text);
		// Commands reach AMPL in queue order, one list at a time.
		reqQ.add(list);
	}
	
	@Override
	public void shutdown() throws AMPLException  {
		// Sending quit makes the terminal thread exit after writing it.
		post("quit;");
	}

	@Override
	public SolutionStatus getSolutionStatus() throws AMPLException {
		AMPLsolution solution = new AMPLsolution();
		List<String> cmds = solution.getCmds();
		reqQ.add(cmds);
		return solution.getSolutionStatus();
	}

	/**
	 * Verify that the AMPL_HOME system property has been defined
	 * @return path to the AMPL solver
	 * @throws AMPLException  Internal configuration error
	 */
	@Override
	public String getAMPLhome() throws AMPLException {
		String amplHome = System.getProperty("AMPL_HOME");
		if ( amplHome == null ) {
			// AMPL_HOME must be passed as a JVM system property, not an environment variable.
			throw new AMPLException("VM Argument -DAMPL_HOME not defined");
		}
		File file = new File(amplHome);
		if ( !file.isDirectory()) {
			String msg = String.format("-DAMPL_HOME=%s is not a directory", amplHome);
			throw new AMPLException(msg);
		}
		return amplHome;
	}
	
	
}
