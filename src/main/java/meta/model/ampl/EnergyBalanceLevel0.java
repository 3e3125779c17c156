/*
 * Level-0 energy balance contributing no equations: getEquations returns a new empty list each
 * call.
 */
package meta.model.ampl;

import java.util.ArrayList;
import java.util.List;

public class EnergyBalanceLevel0 implements Balance {

	/**
	 *	empty
	 */
	@Override
	public List<String> getEquations() {
		List<String> equations = new ArrayList<String>();
		return equations;
	}

}
