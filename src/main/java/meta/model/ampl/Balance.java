package meta.model.ampl;

import java.util.List;

/**
 * Collect the flow and thermodynamic equations for the model
 */
public interface Balance {
	/**
	 * Return the basic set of equations for the Balance
	 */
	public List<String> getEquations();
}
