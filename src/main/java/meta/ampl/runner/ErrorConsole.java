/*
 * Copies the error stream byte by byte to standard output, not standard error, until it ends.
 */
package meta.ampl.runner;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ErrorConsole extends Thread {
	InputStream is; 
	BufferedInputStream bis;
	
	public ErrorConsole(InputStream is) {
		this.is = is;      
		bis = new BufferedInputStream(is);
	} 
	@Override
	public void run() {
		while ( true ) {
			int b;
			try {
				b = bis.read();
			} catch (IOException e) {
				// Ignore read errors and keep reading
				continue;
			}
			
			// End of stream reached
			if (  b== -1 ) {
				break;
			}

			// Each byte becomes one char, so multi-byte text prints as separate characters.
			char c = (char)b;
			System.out.print(c);
        } 
	} 

}
