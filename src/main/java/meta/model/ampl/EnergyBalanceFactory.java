/*
 * Chooses the Balance from the Controller's abstraction level; every level yields
 * EnergyBalanceLevel0, and arch is never read.
 */
package meta.model.ampl;

import meta.control.Controller;
import meta.model.Architecture;

public class EnergyBalanceFactory {

public static Balance create(Architecture arch) {
	Balance balance;
	int level = Controller.getInstance().getAbstractionLevel();
	
	switch (level) {
		case 0:
			balance = new EnergyBalanceLevel0();
			break;
		default:
			balance = new EnergyBalanceLevel0();
			break;
	}
	
	return balance;
}
}
