package meta.ampl.runner;

/**
 * Supported solvers from AMPL
 * 
 * 
 */
public enum Solver {
	/**
	 * Only IPOPT; setSolver ignores the value anyway.
	 */
	IPOPT
}
