/*
 * Tests the AMPL model lines that AMPLmodel builds from an architecture: declarations before
 * constraints and the objective last, which inlet a diffuser takes, the notice printed for a
 * device with no template, and the raw block added for an embedded engine. architecture builds
 * small architectures by hand, with every link on one Gas flow, and AMPLdataTest uses it too.
 */
package meta.model.ampl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import meta.aee.AEETest;
import meta.ampl.runner.AMPLException;
import meta.model.ArchitectureImpl;
import meta.model.Device;
import meta.model.Flow;
import meta.model.Link;

public class AMPLmodelTest {

	/**
	 * An architecture of the given devices, "id name" each, and gas links, {source, sink} each.
	 */
	static ArchitectureImpl architecture(String[] devices, int[][] links) {
		ArchitectureImpl arch = new ArchitectureImpl("AEEOutput_LT1.txt");
		for (String d : devices) {
			// Each entry is "index name", e.g. "10 Core" gives device Core with index 10; a name
			// that holds a space would be cut short.
			String[] s = d.split(" ");
			arch.add(new Device(s[1], Integer.parseInt(s[0])));
		}
		Flow gas = new Flow("Gas", 1);
		arch.add(gas);
		for (int[] l : links) {
			// Links look their devices up by index, so both ends of every link must be listed in
			// devices.
			arch.add(new Link(arch.getDevice(l[0]), arch.getDevice(l[1]), gas));
		}
		return arch;
	}

	@Test
	public void buildsTheModelOfASampleArchitecture() throws AMPLException {
		List<String> model = new AMPLmodel().build(AEETest.sample("Arch_1"));
		assertEquals("param T_amb1;", model.get(0));
		assertTrue(model.contains("s.t. Core_Pt10: Pt10 = OPR * Pt2;"));
		assertTrue(model.contains("s.t. Fan_Nozzle_Tt13: Tt13 = temp_ratio13 * Tt4;"));
		assertTrue(model.contains("s.t. Core_Diffuser_Tt2: Tt2 = Tt1;"));
		assertEquals("minimize fuel: total_fuel;", model.get(model.size() - 1));
		// installed_weight is declared only for an embedded engine, which Arch_1 is not.
		assertFalse(model.contains("var installed_weight;"));
	}

	@Test
	public void sinksFirstOneBlockPerNameAndNoTemplate() throws AMPLException {
		ArchitectureImpl arch = architecture(
				new String[] { "2 Core_Diffuser", "10 Core", "14 Core_Nozzle", "16 Core_Nozzle", "20 Turbine" },
				new int[][] { { 2, 10 }, { 10, 14 }, { 10, 16 }, { 10, 20 } });
		// System.out is swapped to capture the printed notice and restored in finally, so later
		// tests print normally even if build throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		List<String> model;
		try {
			model = new AMPLmodel().build(arch);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("**** NO TEMPLATE Turbine"));
		// Devices 14 and 16 share the name Core_Nozzle and give one block, so only the area of 14
		// is declared.
		assertTrue(model.contains("var area14;"));
		assertFalse(model.contains("var area16;"));
		// Sinks come first: the nozzle's constraint must come before the constraint of the
		// diffuser, a source.
		assertTrue(model.indexOf("s.t. Core_Nozzle_area14: area14 = area_coeff14 * m_core;")
				< model.indexOf("s.t. Core_Diffuser_cost2: cost2 = cost_base2 + cost_flow2 * m_core;"));
	}

	@Test
	public void coreDiffuserTakesAtmosphereOnlyWhenNoSink() throws AMPLException {
		String[] devices = { "2 Core_Diffuser", "3 Fan_Diffuser", "10 Core" };
		// When 2 and 3 both feed Core, each diffuser takes Tt1; when 3 feeds 2, each diffuser's
		// temperature is set from the other's.
		List<String> source = new AMPLmodel().build(architecture(devices, new int[][] { { 2, 10 }, { 3, 10 } }));
		assertTrue(source.contains("s.t. Core_Diffuser_Tt2: Tt2 = Tt1;"));
		assertTrue(source.contains("s.t. Fan_Diffuser_Tt3: Tt3 = Tt1;"));
		List<String> sink = new AMPLmodel().build(architecture(devices, new int[][] { { 3, 2 }, { 2, 10 } }));
		assertTrue(sink.contains("s.t. Core_Diffuser_Tt2: Tt2 = Tt3;"));
		assertTrue(sink.contains("s.t. Fan_Diffuser_Tt3: Tt3 = Tt2;"));
	}

	@Test
	public void embeddedBlockIsAddedRaw() throws AMPLException {
		ArchitectureImpl arch = architecture(new String[] { "2 Core_Diffuser", "10 Core" }, new int[][] { { 2, 10 } });
		arch.setEmbeddedEngine(true);
		List<String> model = new AMPLmodel().build(arch);
		assertTrue(model.contains("var installed_weight;"));
		assertTrue(model.contains("s.t. Embedded_weight: installed_weight = 0.15 * aircraftweight;"));
	}

	@Test
	public void declarationsFirstAndDuplicatesDropped() throws AMPLException {
		ArchitectureImpl arch = architecture(new String[] { "2 Core_Diffuser", "10 Core", "14 Core_Nozzle" },
				new int[][] { { 2, 10 }, { 2, 14 } });
		List<String> model = new AMPLmodel().build(arch);
		// The set is as large as the list only if no line appears twice; Core_Diffuser is in two
		// links, yet its Tt2 constraint must appear once.
		assertEquals(model.size(), new HashSet<String>(model).size());
		assertEquals(1, Collections.frequency(model, "s.t. Core_Diffuser_Tt2: Tt2 = Tt1;"));
		int declarations = 0;
		// Counts the leading var and param lines; the loop below then checks that no such line
		// comes after the first other line.
		while (model.get(declarations).startsWith("var") || model.get(declarations).startsWith("param")) {
			declarations++;
		}
		for (String line : model.subList(declarations, model.size())) {
			assertFalse(line, line.startsWith("var") || line.startsWith("param"));
		}
	}
}
