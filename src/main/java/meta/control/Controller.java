/*
 * Drives the whole run: it pulls architectures from an AEE one at a time and turns each into AMPL
 * model and data lines. Both are written to the system temp directory, and the same lines go to a
 * single shared AMPL process for an IPOPT solve; the results are then printed. The process is
 * created once, reset after every architecture, and shut down when the AEE returns null or a step
 * fails. The abstraction level is read from the LEVEL system property when the singleton is first
 * created.
 */
package meta.control;

import java.util.List;
import java.util.Map;

import meta.aee.AEE;
import meta.ampl.runner.AMPLException;
import meta.ampl.runner.AMPLprocess;
import meta.ampl.runner.AMPLprocessFactory;
import meta.ampl.runner.SolutionStatus;
import meta.ampl.runner.Solver;
import meta.ampl.runner.Variable;
import meta.model.Architecture;
import meta.model.Link;
import meta.model.ampl.AMPLdata;
import meta.model.ampl.AMPLmodel;
import meta.model.ampl.AMPLresults;
import meta.util.FileUtils;

/**
 * Controller.
 * <p>
 */
public class Controller {
	private static Controller instance = null;
	/**
	 * Static but assigned by the constructor, so its value is meaningful only after getInstance
	 * has run once; a missing or non-numeric property gives 0.
	 */
	private static int LEVEL;

	
	/**
	 * Gets the shutdown status.
	 * 
	 * @return always <code>false</code>
	 */
	public boolean isInShutdown() {
		return false;
	}

	/**
	 * Gets the instance.
	 * 
	 * @return the instance
	 */
	public static Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	/**
	 * Instantiates Controller.
	 */
	private Controller() {
		String level = System.getProperty("LEVEL");
		if (level == null) {
			LEVEL = 0;
		} else {
			try {
				LEVEL = Integer.parseInt(level);
			} catch (NumberFormatException e) {
				System.out.println("Warning: invalid abstraction level specified. level set to 0");
				LEVEL = 0;
			}
		}
	}

	/**
	 * Builds, writes and solves the AMPL model and data for every architecture
	 * produced by the AEE, until none is left.
	 * 
	 * @throws AMPLException
	 */
	public void control() throws AMPLException {
		AEE aee = new AEE();
		AMPLprocess process = AMPLprocessFactory.create();
		try {
			while (true) {
				Architecture arch = aee.getNextArchitecture();
				if (arch == null) {
					// A null architecture is the only normal way out of the loop, and the shared
					// process is shut down here before returning.
					process.shutdown();
					return;
				}
				arch.toXMI();
				System.out.println("Processing Architecture:" + arch.getName());
				List<Link> links = arch.getLinkTable();
				for (Link l : links) {
					System.out.println(l.getSource().getName() + "-> " + l.getSink().getName());
				}
				String path = System.getProperty("java.io.tmpdir");

				// model
				AMPLmodel amplModel = new AMPLmodel();
				List<String> model = amplModel.build(arch);
				String fileName = String.format("%s/%s.mod", path, arch.getName());
				FileUtils.writeFile(fileName, model);

				// data
				AMPLdata amplDat = new AMPLdata();
				List<String> data = amplDat.build(arch);
				fileName = String.format("%s/%s.dat", path, arch.getName());
				FileUtils.writeFile(fileName, data);

				process.setModel(model);
				process.setData(data);
				process.setSolver(Solver.IPOPT);
				process.solve();
				SolutionStatus solutionStatus = process.getSolutionStatus();
				System.out.println(solutionStatus);
				Map<String,Variable> map = process.getVariables();
				new AMPLresults(arch,map).out();
				// Called only after the results are printed, so the next pass sets model, data and
				// solver again on the same process.
				process.reset();
			}
		} catch (AMPLException | RuntimeException e) {
			// The shared process is shut down on a failure too, or it would keep the program running.
			process.shutdown();
			throw e;
		}
	}

	/**
	 * Gets the abstraction level.
	 * 
	 * @return the abstraction level
	 */
	public int getAbstractionLevel() {
		return LEVEL;
	}

	/**
	 * Main.
	 * 
	 * @param args
	 *            ignored
	 * @throws AMPLException
	 */
	public static void main(String[] args) throws AMPLException {
		Controller.getInstance().control();
	}

}
