package meta.ampl.runner;

import java.io.File;
import java.util.concurrent.BlockingQueue;

/**
 * Wait for AMPL output. All solutions and messages wind up in the output file.
 * <p>
 * The retrieving thread is forced to wait until the output file has reached
 * its expected size. Once it has, the thread can continue execution.
 *
 */
public class AMPLwait extends Thread {
	
	/** Maximum number of one-second polls */
	private static final int MAX_TIMES = 30;
	/** Blocking queue used to signal the waiter */
	private BlockingQueue<Integer> q;
	/** The file we're waiting to appear */
	private File file;
	/** The expected file length */
	private long filesize;
	
	/**
	 * Create a thread that waits for the file that is the output of AMPL
	 * @param file Amples output file
	 * @param filesize Minimum length the file must reach
	 * @param q Queue shared with waiter
	 */
	public AMPLwait(File file, long filesize, BlockingQueue<Integer> q) {
		this.file = file;
		this.filesize = filesize;
		this.q    = q;
	}
	

	@Override
	public void run() {
		
		int rc = waitForOutput(file);
		if ( rc > 0 ) { 
			// Exactly one result is always queued, so the waiter's take never blocks forever.
			q.add(rc);
			return;
		}
		
		q.add(rc);
		
	}
	
	/**
	 * Poll the length of the file expected by the
	 * constructor of this object. The file has to be written
	 * by another, and this thread simply polls for this event.
	 * <p>
	 * This method is somewhat of a hack and can be upgraded using
	 * a wake-up notification instead of polling.
	 * 
	 * @param f1 File to be polled for
	 * @return 0=the file reached the expected size; 1 timed out
	 */
	private int waitForOutput(File f1) {
		
		int count = MAX_TIMES;
		while ( count > 0 ) {
			// Polls the field, not the argument; both are the same file in practice.
			long size = file.length();
			// Length only; a file can reach the size while AMPL is still writing.
			if ( size >= filesize ) {
				return 0;
			}
			
			try {
				// At most MAX_TIMES polls one second apart, about 30 seconds in all.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			--count;
		}
		
		return 1;
	}


}
