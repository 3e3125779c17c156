/*
 * Runs the whole controller against the AMPL in the stubs folder. For each of Arch_1 and Arch_2 it
 * checks the model file in the temp folder and the node and link tables in the working folder. The
 * .mod files are deleted first, so their existence afterwards shows that this run wrote them; the
 * tables are deleted once checked.
 */
package meta.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import meta.util.FileUtils;

public class ControllerTest {

	@Test
	public void solvesEveryArchitectureAndWritesItsTables() throws Exception {
		String tmp = System.getProperty("java.io.tmpdir");
		for (String n : new String[] { "1", "2" }) {
			new File(tmp, "Arch_" + n + ".mod").delete();
		}
		System.setProperty("AMPL_HOME", "stubs");
		Controller.getInstance().control();
		for (String n : new String[] { "1", "2" }) {
			assertTrue(new File(tmp, "Arch_" + n + ".mod").exists());
			List<String> nodes = FileUtils.read("AMPLOutput_NT" + n + ".txt");
			List<String> links = FileUtils.read("AMPLOutput_LT" + n + ".txt");
			String core = nodes.stream().filter(l -> l.contains(" Core:")).findFirst().get();
			// The Core line holds BPR=value followed by a comma, and the solve must bring that
			// value to 10 within 0.01.
			Matcher bpr = Pattern.compile("BPR=([^,]+),").matcher(core);
			assertTrue(bpr.find());
			assertEquals(10.0, Double.parseDouble(bpr.group(1)), 0.01);
			// Node 1 is the renumbered Core_Diffuser, whose cost must be 0.5 followed by at least
			// one more digit.
			assertTrue(nodes.get(0).matches("1\t Core_Diffuser: cost=0\\.5\\d+"));
			assertEquals("1\t 1\t 4\t 1", links.get(1));
			new File("AMPLOutput_NT" + n + ".txt").delete();
			new File("AMPLOutput_LT" + n + ".txt").delete();
		}
	}
}
