/*
 * Background thread that renames a file to a name with a random UUID suffix and back again,
 * retrying once a second, then posts a single Integer result to a shared queue for the waiting
 * thread.
 */
package meta.ampl.runner;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;

/**
 * 0 => file was renamed and saved;
 * 1 => timed out
 *
 */
public class AMPLwaitSave extends Thread {
	private static final int MAX_TIMES = 60;
	
	private BlockingQueue<Integer> q;
	private File file;
	private File fileRenamed;
	private UUID uid;
	
	public AMPLwaitSave(File file, BlockingQueue<Integer> q) {
		this.file = file;
		this.q    = q;
		
		uid = UUID.randomUUID();
		String fp = file.getPath();
		fileRenamed = new File(String.format("%s_%s",fp,uid.toString()));
	}
	

	@Override
	public void run() {
		int rc = rename(file,fileRenamed);
		if ( rc > 0 ) { 
			q.add(rc);
			return;
		}
		
		// Reached only after the first rename succeeded; the waiter receives this second rename's
		// result.
		rc = rename(fileRenamed,file);
		long length = file.length();
		System.out.println("File length:" + length);
		
		q.add(rc);
		
	}
	
	private int rename(File f1, File f2) {
		int count = MAX_TIMES;
		while ( count > 0 ) {
			boolean rc = f1.renameTo(f2);
			if ( rc ) {
				return 0;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			--count;
		}
		return 1;
	}


}
