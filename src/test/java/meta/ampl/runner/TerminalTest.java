/*
 * Checks that Terminal writes each statement of the queued lists to the stream, with a trailing
 * comment dropped, a whole-line comment kept and a statement split over two lines joined into one,
 * and that its thread ends after quit.
 */
package meta.ampl.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;

public class TerminalTest {

	@Test
	public void sendsStatementsAndEndsAfterQuit() throws InterruptedException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BlockingQueue<List<String>> q = new ArrayBlockingQueue<List<String>>(10);
		Terminal terminal = new Terminal(out, q);
		terminal.start();
		q.add(List.of("var x; # trailing comment", "# whole line", "s.t. c: x", " = 1;"));
		q.add(List.of("quit;"));
		// The 5 s join bounds the wait, so a terminal that never sees quit fails the test instead
		// of hanging it.
		terminal.join(5000);
		assertFalse(terminal.isAlive());
		assertEquals("var x;\n# whole line\ns.t. c: x = 1;\nquit;\n", out.toString());
	}
}
