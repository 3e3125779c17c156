/*
 * Reads a text file into a list of lines and writes a list of lines back out, one a line. Read
 * errors surface as AMPLException; write errors are only printed.
 */
package meta.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import meta.ampl.runner.AMPLException;

public class FileUtils {

	/**
	 * Read all lines of a text file.
	 * @param fileName Name of the file
	 * @return The lines of the file, in a list the caller may change
	 * @throws AMPLException The file cannot be read
	 */
	public static List<String> read(String fileName) throws AMPLException {
		try {
			return new ArrayList<String>(Files.readAllLines(Paths.get(fileName)));
		} catch (IOException e) {
			throw new AMPLException(String.format("Cannot read %s: %s", fileName, e));
		}
	}

	/**
	 * Write the lines to a text file, one a line.
	 * @param fileName Name of the file
	 * @param lines The lines to write
	 */
	public static void writeFile(String fileName, List<String> lines) {
		try {
			Files.write(Paths.get(fileName), lines);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
