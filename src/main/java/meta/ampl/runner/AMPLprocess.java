package meta.ampl.runner;

import java.util.List;
import java.util.Map;

/**
 * The AMPLprocess interface defines a connection with an AMPL process
 * running in an operating system process. The AMPL process is 
 * launched and a number of communication bridges are established between
 * the AMPL system and Java. Methods of this interface support loading the AMPL environment with 
 * model information, and interrogating the state of the system once 
 * the solving process has been executed.   
 * <p>
 *
 */
public interface AMPLprocess {

	
	/**
	 * @return Path to the AMPL home directory
	 * @throws AMPLException AMPL home not defined or not a directory
	 */
	public String getAMPLhome() throws AMPLException;
	
	/**
	 * Load the AMPL model
	 * @param text AMPL model text
	 * @throws AMPLException AMPL failure
	 */
	public void setModel(List<String> text) throws AMPLException;
	
	/**
	 * Load the AMPL data
	 * @param text AMPL data text
	 * @throws AMPLException AMPL failure
	 */
	public void setData(List<String> text) throws AMPLException ;
	
	
	/**
	 * Set the solver
	 * @param solver the specific solver requested
	 * @throws AMPLException AMPL failure
	 */
	public void setSolver(Solver solver) throws AMPLException;

	/**
	 * Execute the solve process
	 * @throws AMPLException AMPL failure
	 */
	public void solve() throws AMPLException ;

	/**
	 * Execute the reset process
	 * @throws AMPLException AMPL failure
	 */
	public void reset() throws AMPLException ;
	
	
	/**
	 * Shutdown the AMPL process
	 * @throws AMPLException AMPL failure
	 */
	public void shutdown() throws AMPLException ;

	/**
	 * @return Solution status of the most recent solve
	 * @throws AMPLException AMPL failure
	 */
	public SolutionStatus getSolutionStatus() throws AMPLException ;
	
	/**
	 * @return The requested variable values and details
	 * @throws AMPLException AMPL failure
	 */
	public Map<String,Variable> 
	getVariables() throws AMPLException ;
}
