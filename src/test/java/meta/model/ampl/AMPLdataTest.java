/*
 * Tests the param data lines that AMPLdata builds: the first and last lines and some values for
 * the sample Arch_1, and for a hand-built architecture that each linked device index gives one
 * block.
 */
package meta.model.ampl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import meta.aee.AEETest;
import meta.ampl.runner.AMPLException;

public class AMPLdataTest {

	@Test
	public void buildsTheDataOfASampleArchitecture() throws AMPLException {
		List<String> data = new AMPLdata().build(AEETest.sample("Arch_1"));
		assertEquals("param T_amb1 := 288.15;", data.get(0));
		assertTrue(data.contains("param FPR4 := 1.5;"));
		assertTrue(data.contains("param Engines10 := 2;"));
		assertEquals("param ThrustToWeight := 0.3;", data.get(data.size() - 1));
	}

	@Test
	public void oneBlockPerLinkedIndex() throws AMPLException {
		// Device 4 is listed but in no link, so none of its params appear; 14 and 16 share a name
		// but each gets its own temp_ratio line; 10 is in three links, yet its Engines line
		// appears once.
		List<String> data = new AMPLdata().build(AMPLmodelTest.architecture(
				new String[] { "2 Core_Diffuser", "4 Single_Fan_(DTC)", "10 Core", "14 Core_Nozzle", "16 Core_Nozzle" },
				new int[][] { { 2, 10 }, { 10, 14 }, { 10, 16 } }));
		assertEquals(1, Collections.frequency(data, "param Engines10 := 2;"));
		assertTrue(data.contains("param temp_ratio14 := 0.6;"));
		assertTrue(data.contains("param temp_ratio16 := 0.6;"));
		assertFalse(data.contains("param FPR4 := 1.5;"));
	}
}
