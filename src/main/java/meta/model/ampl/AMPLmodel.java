/*
 * Generates the AMPL model lines for one architecture. Templates for each device name are loaded
 * from disk when the object is created. build expands the Atmosphere template first, then one
 * template per device name met as a link sink, then templates for devices met as link sources.
 * After those come the Embedded block when the engine is embedded, the flow-balance equations from
 * FlowBalanceFactory, the energy-balance equations from EnergyBalanceFactory, and the objective.
 * filter then drops repeated lines and moves var and param declarations to the front, ahead of the
 * statements that use them.
 */
package meta.model.ampl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import meta.ampl.runner.AMPLException;
import meta.model.Architecture;
import meta.model.Device;
import meta.util.FileUtils;

/**
 * AMPLmodel.
 * <p>
 *
 */
public class AMPLmodel {

	/**
	 * Keys are exact device names; a name missing here is reported with NO TEMPLATE and
	 * contributes no lines.
	 */
	private HashMap<String, List<String>> deviceMap = new HashMap<String, List<String>>();

	// devices
	private List<String> atmosphere = FileUtils.read("data/amplTemplates/Model/Atmosphere.txt");
	private List<String> core_diffuser = FileUtils.read("data/amplTemplates/Model/Core_Diffuser.txt");
	private List<String> fan_diffuser = FileUtils.read("data/amplTemplates/Model/Fan_Diffuser.txt");
	private List<String> singlefan_dtc = FileUtils.read("data/amplTemplates/Model/Single_Fan_(DTC).txt");
	private List<String> singlefan_ndtc = FileUtils.read("data/amplTemplates/Model/Single_Fan_(nDTC).txt");
	private List<String> multifan_dtc = FileUtils.read("data/amplTemplates/Model/Multiple_Fans_(DTC).txt");
	private List<String> multifan_ndtc = FileUtils.read("data/amplTemplates/Model/Multiple_Fans_(nDTC).txt");
	private List<String> singleprop_front = FileUtils.read("data/amplTemplates/Model/Single_Front_Prop.txt");
	private List<String> singleprop_rear = FileUtils.read("data/amplTemplates/Model/Single_Rear_Prop.txt");
	private List<String> multiprop_front = FileUtils.read("data/amplTemplates/Model/Multiple_Front_Props.txt");
	private List<String> multiprop_rear = FileUtils.read("data/amplTemplates/Model/Multiple_Rear_Props.txt");
	private List<String> core = FileUtils.read("data/amplTemplates/Model/Core.txt");
	private List<String> fan_nozzle = FileUtils.read("data/amplTemplates/Model/Fan_Nozzle.txt");
	private List<String> core_nozzle = FileUtils.read("data/amplTemplates/Model/Core_Nozzle.txt");
	private List<String> embedded = FileUtils.read("data/amplTemplates/Model/Embedded.txt");

	/**
	 * Instantiates a new AMPLmodel.
	 * 
	 * @throws AMPLException
	 */
	public AMPLmodel() throws AMPLException {
		deviceMap.put("Atmosphere", atmosphere);
		deviceMap.put("Core_Diffuser", core_diffuser);
		deviceMap.put("Fan_Diffuser", fan_diffuser);
		deviceMap.put("Single_Fan_(DTC)", singlefan_dtc);
		deviceMap.put("Single_Fan_(nDTC)", singlefan_ndtc);
		deviceMap.put("Multiple_Fans_(DTC)", multifan_dtc);
		deviceMap.put("Multiple_Fans_(nDTC)", multifan_ndtc);
		deviceMap.put("Single_Front_Prop", singleprop_front);
		deviceMap.put("Single_Rear_Prop", singleprop_rear);
		deviceMap.put("Multiple_Front_Props", multiprop_front);
		deviceMap.put("Multiple_Rear_Props", multiprop_rear);
		deviceMap.put("Core_Nozzle", core_nozzle);
		deviceMap.put("Fan_Nozzle", fan_nozzle);
		deviceMap.put("Embedded", embedded);
		deviceMap.put("Core", core);
	}

	/*
	 * Produce a new device.
	 */
	private List<String> newSourceDevice(String source, String sink, List<String> template) {
		// For a device expanded as a link's source: $ becomes its own index and % the index at the
		// other end of the link.
		List<String> lines = new ArrayList<String>();
		for (String line : template) {

			String s = line.replaceAll("\\$", source);
			s = s.replaceAll("%", sink);
			lines.add(s);
		}
		return lines;
	}

	/*
	 * Produce a new device.
	 */
	private List<String> newSinkDevice(String source, String sink, List<String> template) {
		// Mirror of newSourceDevice for a device expanded as a sink, so in both helpers $ is the
		// device being expanded; for link 3→5 expanded at sink 5, $ becomes 5 and % becomes 3.
		List<String> lines = new ArrayList<String>();
		for (String line : template) {

			String s = line.replaceAll("%", source);
			s = s.replaceAll("\\$", sink);
			lines.add(s);
		}
		return lines;
	}

	/**
	 * Build the ampl model.
	 * 
	 * @param arch
	 *            the arch
	 * @return the list
	 * @throws AMPLException
	 */
	public List<String> build(Architecture arch) throws AMPLException {

		// Names of devices already added from the sinks
		Set<String> deviceSet = new HashSet<String>();

		// sinkDiff records a Core_Diffuser seen as any sink; srcDiff is set only when one is seen
		// as a source while sinkDiff is still false.
		boolean srcDiff = false;
		boolean sinkDiff = false;

		// Collection of model lines
		ArrayList<String> model = new ArrayList<String>();

		// Lookup the devices
		int[] sources = arch.getSourceIndexes();
		int[] sinks = arch.getSinkIndexes();

		List<String> at = deviceMap.get("Atmosphere");
		List<String> amplatDevice = newSourceDevice("1", "1", at);
		model.addAll(amplatDevice);

		// build model from sinks
		for (int i = 0; i < sinks.length; i++) {
			int j = sinks[i];
			Device device = arch.getDevice(j);
			String name = device.getName();
			// Checked before the duplicate test, so every link into a Core_Diffuser counts, even
			// one whose template was already expanded.
			if (name.startsWith("Core_Diffuser")) {
				sinkDiff = true;
			}
			// Only the first link whose sink has a given name expands that template; e.g.
			// Core_Nozzle sinks 6 then 7 yield one block, filled with 6 and its link's source.
			if (!deviceSet.contains(name)) {
				List<String> template = deviceMap.get(name);
				if (template == null) {
					System.out.println("**** NO TEMPLATE " + name);

				} else {
					String sink = Integer.toString(j);
					int k = sources[i];
					String source = Integer.toString(k);
					List<String> amplDevice = newSinkDevice(source, sink, template);
					model.addAll(amplDevice);
					// Names are recorded only in this pass; the source pass reads deviceSet but
					// never adds to it. A name first met as a source is therefore expanded once
					// per link starting at it, and filter drops lines that come out identical.
					deviceSet.add(name);

				}
			}
		}

		// build model from sources
		for (int i = 0; i < sources.length; i++) {
			int j = sources[i];
			Device device = arch.getDevice(j);
			String name = device.getName();
			if (name.startsWith("Core_Diffuser")) {
				// Skipped once any sink was a Core_Diffuser, so srcDiff only applies when a
				// diffuser is never a link target.
				if (!sinkDiff) {
					srcDiff = true;
				}

			}
			if (!deviceSet.contains(name)) {
				List<String> template = deviceMap.get(name);

				if (template == null) {
					System.out.println("**** NO TEMPLATE " + name);
				} else {
					String source = Integer.toString(j);
					int k = sinks[i];
					String sink = Integer.toString(k);
					if (srcDiff) {
						// Once srcDiff is true, every remaining source expansion in this loop uses
						// 1 as the other-end index, whatever the link's real sink.
						sink = "1";
					}
					List<String> amplDevice = newSourceDevice(source, sink, template);
					model.addAll(amplDevice);
				}
			}
		}
		if (arch.isEngineEmbedded()) {
			List<String> embeddedTemplate = deviceMap.get("Embedded");
			// Added without placeholder substitution.
			model.addAll(embeddedTemplate);
		}

		Balance balance = FlowBalanceFactory.create(arch);
		List<String> flowBalance = balance.getEquations();
		model.addAll(flowBalance);

		Balance energyBalance = EnergyBalanceFactory.create(arch);
		model.addAll(energyBalance.getEquations());

		List<String> objective = getObjective();
		model.addAll(objective);
		// Everything is collected first so that filter sees the declarations from every template
		// before ordering them.
		return filter(model);

	}

	/*
	 * Filter out any duplicate lines from the model and put the var and param
	 * declarations first.
	 */
	private List<String> filter(List<String> model) {

		// LinkedHashSet keeps first-occurrence order while dropping exact duplicates across both
		// passes.
		Set<String> filter = new LinkedHashSet<String>();

		for (String s : model) {
			if (s.startsWith("var")) {
				filter.add(s);
			}
			if (s.startsWith("param")) {
				filter.add(s);
			}
		}
		// The second pass appends everything else; e.g. [s.t. a, var x, param p, var x] becomes
		// [var x, param p, s.t. a].
		for (String s : model) {
			if (s.startsWith("var") || s.startsWith("param")) {
				continue;
			}
			filter.add(s);
		}

		List<String> list = new ArrayList<String>(filter);
		return list;
	}

	private List<String> getObjective() throws AMPLException {

		// Reread from disk on each build and appended after the flow balance.
		return FileUtils.read("data/amplTemplates/Model/Objective.txt");
	}

}
