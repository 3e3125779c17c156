/*
 * Tests that the AEE reads the architectures in data/AEEoutput: their names, devices, flows,
 * source and sink indexes, node tables, rear propeller, flow types, engine type and embedded flag.
 * readAll drains the reader until it answers null, and the other tests, here and in other test
 * classes, take their sample architectures from it. fanWinsOverProp writes a ninth pair of files
 * into that folder, reads them back and deletes them again.
 */
package meta.aee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import meta.ampl.runner.AMPLException;
import meta.model.Architecture;
import meta.util.FileUtils;

public class AEETest {

	/**
	 * Read every architecture in data/AEEoutput, keyed by name; the AEE then answers null.
	 */
	public static Map<String, Architecture> readAll() throws AMPLException {
		AEE aee = new AEE();
		Map<String, Architecture> archs = new HashMap<String, Architecture>();
		// The loop stops at the first null, and an architecture whose name was already seen
		// replaces the earlier one in the map.
		for (Architecture a = aee.getNextArchitecture(); a != null; a = aee.getNextArchitecture()) {
			archs.put(a.getName(), a);
		}
		// Checks that the reader stays exhausted: a further call after the first null must again
		// answer null.
		assertNull(aee.getNextArchitecture());
		return archs;
	}

	/**
	 * A sample architecture as the AEE reads it.
	 */
	public static Architecture sample(String name) throws AMPLException {
		// Each call reads the whole folder again, and an unknown name gives null.
		return readAll().get(name);
	}

	@Test
	public void readsEachArchitectureWithItsDevicesFlowsAndLinks() throws AMPLException {
		Map<String, Architecture> archs = readAll();
		assertEquals(Set.of("Arch_1", "Arch_2"), archs.keySet());
		Architecture arch = archs.get("Arch_1");
		assertEquals(15, arch.getDeviceIndexes().length);
		assertEquals("Core", arch.getDevice(10).getName());
		assertEquals("Mechanical", arch.getFlow(2).getName());
		// Source and sink arrays are compared in order, so the order in which the links were read
		// matters, not just which indexes occur.
		assertArrayEquals(new int[] { 2, 3, 10, 4 }, arch.getSourceIndexes());
		assertArrayEquals(new int[] { 10, 4, 14, 13 }, arch.getSinkIndexes());
		// The expected node table is in ascending index order (2, 3, 4, 10, 13, 14), not in the
		// order the indexes first appear in the sources and sinks (2, 10, 3, 4, 14, 13).
		assertEquals(List.of("2 Core_Diffuser", "3 Fan_Diffuser", "4 Single_Fan_(DTC)", "10 Core", "13 Fan_Nozzle",
				"14 Core_Nozzle"), arch.getNodeTable());
	}

	@Test
	public void rearPropellerFlowEngineTypeAndEmbeddedFlag() throws AMPLException {
		Map<String, Architecture> archs = readAll();
		Architecture fan = archs.get("Arch_1");
		assertFalse(fan.hasRearProp());
		assertArrayEquals(new int[] { 1, 1, 1, 1 }, fan.getFlowTypeIndexes());
		assertEquals("turbofan", fan.getEngineType());
		assertFalse(fan.isEngineEmbedded());

		Architecture prop = archs.get("Arch_2");
		assertTrue(prop.hasRearProp());
		assertArrayEquals(new int[] { 1, 2, 2, 1 }, prop.getFlowTypeIndexes());
		assertEquals("turboprop", prop.getEngineType());
		assertTrue(prop.isEngineEmbedded());
	}

	@Test
	public void fanWinsOverProp() throws AMPLException {
		File lt = new File("data/AEEoutput/AEEOutput_LT9.txt");
		File nt = new File("data/AEEoutput/AEEOutput_NT9.txt");
		try {
			// The link table has its header and one link from device 8 to device 4 of flow 1; the
			// node table makes 8 a front propeller and 4 a fan, so with both present the engine
			// type must come out as turbofan.
			FileUtils.writeFile(lt.getPath(), Arrays.asList("n source sink flow", "1 8 4 1"));
			FileUtils.writeFile(nt.getPath(), Arrays.asList("8 Single_Front_Prop", "4 Single_Fan_(DTC)"));
			assertEquals("turbofan", sample("Arch_9").getEngineType());
		} finally {
			lt.delete();
			nt.delete();
		}
	}
}
