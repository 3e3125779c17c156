/*
 * Checks that for an empty architecture both factories pick their level 0 balances and that these
 * add no equations.
 */
package meta.model.ampl;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import meta.model.ArchitectureImpl;

public class BalanceTest {

	@Test
	public void levelZeroBalancesAddNoEquations() {
		ArchitectureImpl arch = new ArchitectureImpl("AEEOutput_LT1.txt");
		assertEquals(FlowBalanceLevel0.class, FlowBalanceFactory.create(arch).getClass());
		assertEquals(EnergyBalanceLevel0.class, EnergyBalanceFactory.create(arch).getClass());
		assertEquals(List.of(), FlowBalanceFactory.create(arch).getEquations());
		assertEquals(List.of(), EnergyBalanceFactory.create(arch).getEquations());
	}
}
