/*
 * Generates the AMPL data lines for one architecture from per-device text templates. Each instance
 * reads every template from disk when created and maps device names to them. build then emits the
 * Atmosphere block with both placeholders set to 1, then one block per distinct device index on
 * the link table with $ replaced by that index, and finally the objective data. Unlike AMPLmodel,
 * two devices sharing a name each get their own block, because the key is the index rather than
 * the name.
 */
package meta.model.ampl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import meta.ampl.runner.AMPLException;
import meta.model.Architecture;
import meta.model.Device;
import meta.util.FileUtils;

public class AMPLdata {

	/**
	 * Keys are the exact device names returned by getName; build looks templates up by them.
	 */
	private HashMap<String, List<String>> deviceMap = new HashMap<String, List<String>>();

	// devices
	private List<String> atmosphere = FileUtils.read("data/amplTemplates/Data/Data_Atmosphere.txt");
	/**
	 * Field initializers run before the constructor body, so every new AMPLdata rereads all
	 * template files, and Controller creates one per architecture.
	 */
	private List<String> core_diffuser = FileUtils.read("data/amplTemplates/Data/Data_Core_Diffuser.txt");
	private List<String> fan_diffuser = FileUtils.read("data/amplTemplates/Data/Data_Fan_Diffuser.txt");
	private List<String> singlefan_dtc = FileUtils.read("data/amplTemplates/Data/Data_Single_Fan_(DTC).txt");
	private List<String> singlefan_ndtc = FileUtils.read("data/amplTemplates/Data/Data_Single_Fan_(nDTC).txt");
	private List<String> multifan_dtc = FileUtils.read("data/amplTemplates/Data/Data_Multiple_Fans_(DTC).txt");
	private List<String> multifan_ndtc = FileUtils.read("data/amplTemplates/Data/Data_Multiple_Fans_(nDTC).txt");
	private List<String> singleprop_front = FileUtils.read("data/amplTemplates/Data/Data_Single_Front_Prop.txt");
	private List<String> singleprop_rear = FileUtils.read("data/amplTemplates/Data/Data_Single_Rear_Prop.txt");
	private List<String> multiprop_front = FileUtils.read("data/amplTemplates/Data/Data_Multiple_Front_Props.txt");
	private List<String> multiprop_rear = FileUtils.read("data/amplTemplates/Data/Data_Multiple_Rear_Props.txt");
	private List<String> core = FileUtils.read("data/amplTemplates/Data/Data_Core.txt");
	private List<String> fan_nozzle = FileUtils.read("data/amplTemplates/Data/Data_Fan_Nozzle.txt");
	private List<String> core_nozzle = FileUtils.read("data/amplTemplates/Data/Data_Core_Nozzle.txt");
	private List<String> embedded = FileUtils.read("data/amplTemplates/Data/Data_Embedded.txt");

	/**
	 * Instantiates a new AMPL data.
	 * 
	 * @throws AMPLException
	 */
	public AMPLdata() throws AMPLException {
		deviceMap.put("Atmosphere", atmosphere);
		deviceMap.put("Core_Diffuser", core_diffuser);
		deviceMap.put("Fan_Diffuser", fan_diffuser);
		deviceMap.put("Core", core);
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
	}

	/*
	 * Produce a new device.
	 */
	private List<String> newSourceDevice(String source, String sink, List<String> template) {
		List<String> lines = new ArrayList<String>();
		for (String line : template) {
			// $ must be escaped in the pattern, where it would otherwise be the end anchor, while
			// % needs no escape; the replacements passed in are plain digits, so replaceAll
			// inserts them literally.
			String s = line.replaceAll("\\$", source);
			s = s.replaceAll("%", sink);
			lines.add(s);
		}
		return lines;
	}

	/**
	 * Replaces only $, so any % in the template stays as written.
	 */
	private List<String> newDevice(String source, List<String> template) {
		List<String> lines = new ArrayList<String>();
		for (String line : template) {
			String s = line.replaceAll("\\$", source);
			lines.add(s);
		}
		return lines;
	}

	/*
	 * Build the ampl data
	 */
	public List<String> build(Architecture arch) throws AMPLException {
		ArrayList<String> data = new ArrayList<String>();
		List<String> at = deviceMap.get("Atmosphere");
		// Atmosphere always takes index 1 for both placeholders, independent of the link table.
		List<String> amplatDevice = newSourceDevice("1", "1", at);
		data.addAll(amplatDevice);

		int[] src = arch.getSourceIndexes();
		int[] sink = arch.getSinkIndexes();

		// A set, so a device used on several links contributes one data block; e.g. links 2→3 and
		// 3→4 give indexes {2, 3, 4}.
		Set<Integer> devIndexes = new HashSet<Integer>();
		for (int i = 0; i < src.length; i++) {
			int j = src[i];
			devIndexes.add(j);
		}
		for (int i = 0; i < src.length; i++) {
			int j = sink[i];
			devIndexes.add(j);
		}

		List<Integer> list = new ArrayList<Integer>(devIndexes);
		for (int i = 0; i < list.size(); i++) {
			int j = list.get(i);
			Device device = arch.getDevice(j);
			String name = device.getName();

			// Each device name must be a key of deviceMap, since newDevice iterates the template
			// it is given.
			List<String> template = deviceMap.get(name);
			// use id as a unique id so substitutions will work
			String devID = Integer.toString(j);
			List<String> temp = newDevice(devID, template);
			data.addAll(temp);
		}

		List<String> objective = getObjective();
		data.addAll(objective);
		return data;
	}

	private List<String> getObjective() throws AMPLException {
		// Read fresh on every build and appended last.
		return FileUtils.read("data/amplTemplates/Data/Data_Objective.txt");
	}

}
