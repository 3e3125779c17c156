/*
 * Tests that AMPLresults writes the node and link tables of an architecture from solved variables,
 * renumbering the devices 1, 2, 3 in node table order. The tables go to AMPLOutput_NT1.txt and
 * AMPLOutput_LT1.txt in the working folder, numbered like the architecture file, and are read back
 * and deleted before the checks.
 */
package meta.model.ampl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import meta.ampl.runner.AMPLException;
import meta.ampl.runner.Variable;
import meta.model.ArchitectureImpl;
import meta.util.FileUtils;

public class AMPLresultsTest {

	@Test
	public void writesRenumberedNodeAndLinkTables() throws AMPLException {
		ArchitectureImpl arch = new ArchitectureImpl("AEEOutput_LT1.txt");
		arch.setNodeTable(List.of("2 Core_Diffuser", "10 Core", "14 Core_Nozzle"));
		arch.setEngineType("turbofan");
		// Only cost2, cost10, BPR and To_out_combustor10 are given; missing values print as 0.0,
		// as the nozzle's cost and aircraftweight show.
		Map<String, Variable> vars = Map.of("cost2", new Variable("cost2", 1.5), "cost10", new Variable("cost10", 7.0),
				"BPR", new Variable("BPR", 10.0), "To_out_combustor10", new Variable("To_out_combustor10", 1536.0));
		new AMPLresults(arch, vars).out();
		List<String> nodes = FileUtils.read("AMPLOutput_NT1.txt");
		List<String> links = FileUtils.read("AMPLOutput_LT1.txt");
		new File("AMPLOutput_NT1.txt").delete();
		new File("AMPLOutput_LT1.txt").delete();

		assertEquals("1\t Core_Diffuser: cost=1.5", nodes.get(0));
		String core = nodes.get(1);
		assertTrue(core, core.startsWith("2\t Core: aircraftweight=0.0, totalfuel=0.0, M_in=0.0, TSFC=0.0, cost=7.0,"));
		assertTrue(core, core.contains(" BPR=10.0, ") && core.endsWith("TurbineInletTemperature=1536.0, engine_type=turbofan"));
		assertEquals("3\t Core_Nozzle: cost=0.0", nodes.get(2));
		assertEquals("n source sink flow", links.get(0));
		// Each link line holds its number, the new source and sink numbers and the flow, tab
		// separated: device 2 has become 1 and device 10 has become 2.
		assertEquals("1\t 1\t 2\t 1", links.get(1));
		assertEquals("4\t 2\t 3\t 1", links.get(4));
	}
}
