package meta.ampl.runner;

import java.io.IOException;

/**
 * Factory creates an AMPL 
 * accessor.
 *
 */
public class AMPLprocessFactory  {

	/**
	 * Create and start an AMPL process.
	 * @return Runner implementation 
	 * @throws AMPLException AMPL environment not found
	 */
	public static AMPLprocess create() 
			throws AMPLException {
		// The process is not usable until runner has started AMPL and its threads.
		AMPLprocessImpl process = new AMPLprocessImpl();
		try {
			process.runner();
		} catch (IOException e) {
			// The stack trace is printed because only the message survives in the AMPLException.
			e.printStackTrace();
			throw new AMPLException(e.getMessage());
		}
		return process;
	}

}
