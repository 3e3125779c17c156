package meta.ampl.runner;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class Terminal extends Thread {

	private OutputStream os;
	private BlockingQueue<List<String>> reqQ;
	private boolean done;

	public Terminal(OutputStream pos, BlockingQueue<List<String>> reqQ) {
		os = pos;
		this.reqQ = reqQ;
		done = false;
	}

	private void send(List<String> lines) {
		for (String line : lines) {
			int pos = line.indexOf("#");
			// A # at position 0 is kept, so a whole-line comment is still sent.
			if (pos > 0) {
				// Trim the comment from the line
				line = line.substring(0, pos);
				line = line.trim();
			}

			byte[] bytes = line.getBytes();

			try {
				os.write(bytes);

				// If the text finishes off wit a ';' then AMPL will
				// just sit there waiting for further input. Send the
				// newline character to push it through.
				if (line.endsWith(";")) {
					// Lines without a semicolon get no newline and join the next line sent.
					os.write('\n');
				}

				// Statement started with a comment, so need to toss the
				// newline character to push the data through and get
				// remaining text to come along.
				if (line.startsWith("#")) {
					os.write('\n');
				}

				os.flush();
				// Stops the thread after quit so it does not wait on the queue forever.
				if (line.startsWith("quit")) {
					done = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {

		while (true) {
			try {
				// Blocks until a request arrives; an interrupt is logged and waiting resumes.
				List<String> lines = reqQ.take();
				send(lines);
				if (done) {
					break;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
