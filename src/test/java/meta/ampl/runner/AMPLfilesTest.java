/*
 * Tests the readers of the files AMPL writes: the solution status, the variable table and the wait
 * for a saved file. answer plays AMPL's part by writing text to the file that the reader's first
 * command names, so each reader is built first and then fed.
 */
package meta.ampl.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;

public class AMPLfilesTest {

	/**
	 * Write text to the file that the first command names, as AMPL would.
	 */
	private static void answer(List<String> cmds, String text) throws IOException {
		String cmd = cmds.get(0);
		// The path is whatever lies between the first and the last single quote of the command;
		// for a command ending in > 'out.txt' it is out.txt.
		Path file = Path.of(cmd.substring(cmd.indexOf('\'') + 1, cmd.lastIndexOf('\'')));
		Files.writeString(file, text);
		file.toFile().deleteOnExit();
	}

	@Test
	public void readsTheSolutionStatus() throws Exception {
		AMPLsolution solution = new AMPLsolution();
		answer(solution.getCmds(), "solve_result = infeasible\n\nsolve_result_num = 200\n\n");
		assertEquals("Solution status: infeasible (200)", solution.getSolutionStatus().toString());
	}

	@Test
	public void readsTheVariableTableUpToItsEnd() throws Exception {
		AMPLvariables variables = new AMPLvariables();
		StringBuilder table = new StringBuilder(":  _varname[j]         _var[j]   :=\n");
		for (int j = 1; j <= 60; j++) {
			// Values are j * 0.5, so row 60 holds 30.0; names are padded to 20 columns as in a
			// wide table.
			table.append(String.format("%d %-20s %s\n", j, "x" + j, j * 0.5));
		}
		// Lines after ";" must not be read: the row "1 after 1" would otherwise add a variable
		// named after.
		table.append(";\n1 after 1\n");
		answer(variables.getCmds(), table.toString());
		Map<String, Variable> map = variables.getVariables();
		assertEquals(60, map.size());
		assertEquals("30.0", map.get("x60").value());
		assertNull(map.get("after"));

		variables = new AMPLvariables();
		// A second table with narrower columns must parse just as well.
		answer(variables.getCmds(), ":  _varname[j]  _var[j]   :=\n1 x 2.5\n;\n");
		assertEquals("2.5", variables.getVariables().get("x").value());
	}

	@Test
	public void waitSaveGivesTheFileBack() throws Exception {
		File file = File.createTempFile("save", ".txt");
		file.deleteOnExit();
		BlockingQueue<Integer> q = new ArrayBlockingQueue<Integer>(1);
		new AMPLwaitSave(file, q).start();
		// take blocks until AMPLwaitSave puts 0 into the queue for the file it waited on.
		assertEquals(Integer.valueOf(0), q.take());
		assertTrue(file.exists());
	}
}
