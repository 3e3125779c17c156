/*
 * Tests AMPLprocess end to end against the AMPL in the stubs folder, and the checks that
 * getAMPLhome makes on the AMPL_HOME property. A solve needs model, data and solver set first;
 * reset brings the status back to unsolved (-1), and shutdown ends the process.
 */
package meta.ampl.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

import meta.aee.AEETest;
import meta.model.Architecture;
import meta.model.ampl.AMPLdata;
import meta.model.ampl.AMPLmodel;

public class AMPLprocessTest {

	@Test
	public void solvesAnArchitectureAndResets() throws AMPLException {
		System.setProperty("AMPL_HOME", "stubs");
		Architecture arch = AEETest.sample("Arch_2");
		AMPLprocess process = AMPLprocessFactory.create();
		process.setModel(new AMPLmodel().build(arch));
		process.setData(new AMPLdata().build(arch));
		process.setSolver(Solver.IPOPT);
		process.solve();
		assertEquals("Solution status: solved (0)", process.getSolutionStatus().toString());
		Map<String, Variable> vars = process.getVariables();
		// OPR is compared within 0.01 of 30 because the solver's value need not be exact.
		assertEquals(30.0, Double.parseDouble(vars.get("OPR").value()), 0.01);
		assertEquals("2.0", vars.get("NumEngines").value());
		process.reset();
		assertEquals("Solution status: unsolved (-1)", process.getSolutionStatus().toString());
		process.shutdown();
	}

	@Test
	public void amplHomeMustNameAFolder() throws AMPLException {
		AMPLprocessImpl process = new AMPLprocessImpl();
		System.clearProperty("AMPL_HOME");
		assertFails(process, "VM Argument -DAMPL_HOME not defined");
		// An existing file fails the directory check just as a missing property fails the defined
		// check.
		System.setProperty("AMPL_HOME", "README.md");
		assertFails(process, "-DAMPL_HOME=README.md is not a directory");
		System.setProperty("AMPL_HOME", "stubs");
		assertEquals("stubs", process.getAMPLhome());
	}

	/**
	 * Passes only if getAMPLhome throws an AMPLException with exactly this message; fail() throws
	 * an AssertionError, which the catch does not take.
	 */
	private static void assertFails(AMPLprocessImpl process, String message) {
		try {
			process.getAMPLhome();
			fail();
		} catch (AMPLException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
