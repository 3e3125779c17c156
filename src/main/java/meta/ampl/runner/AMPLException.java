/*
 * Checked exception that carries a failure message to callers.
 */
package meta.ampl.runner;

/**
 * Exceptions from AMPL
 *
 */
public class AMPLException extends Exception {

	private static final long serialVersionUID = 1L;

	public AMPLException(String msg) {
		super(msg);
	}

}
