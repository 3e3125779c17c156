/*
 * Turns a solved AMPL variable map and an Architecture's node table into two text files. One is a
 * renumbered node table with a cost per device, plus engine parameters on Core rows. The other is
 * the link table read from data/AEEoutput, with its device ids rewritten through that renumbering.
 * out() drives everything. It fills devMap while writing the node rows, so the whole map exists
 * before any link is remapped. Any variable missing from the solution prints as "0.0".
 */
package meta.model.ampl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meta.ampl.runner.AMPLException;
import meta.ampl.runner.Variable;
import meta.model.Architecture;
import meta.util.FileUtils;

/**
 * Given the AMPL solution and the Architecture, assemble an output to draw and print
 */
public class AMPLresults {
	private Map<String, Variable> map;
	/**
	 * Maps each original device id from the node table to its new sequential number; only out()
	 * fills it.
	 */
	private Map<String, String> devMap = new HashMap<String, String>();
	private Architecture arch;
	
	public AMPLresults (Architecture arch, Map<String, Variable> map) {
		this.arch = arch;
		this.map = map;
	}
	
	/**
	 * Get the cost of a device, "0.0" if the solution has none
	 * @param id
	 */
	private String getCost(String id) {
		// The variable key is "cost" followed by the original id, so id "7" looks up "cost7".
		String scost = String.format("cost%s", id);
		String cost = "0.0";
		Variable varCost = map.get(scost);
		if (varCost != null) {
			cost = varCost.value();
		}
		return cost;
	}
	
	/**
	 * Special case of the core devices
	 * @param odev
	 * @param tokens
	 */
	private String doCore(String odev, String[] tokens) {
		String cost = getCost(odev);
		
		Variable w = map.get("aircraftweight");
		Variable totalfuel = map.get("total_fuel");
		Variable min = map.get("M_in");
		Variable tsfc = map.get("TSFC");
		Variable fn = map.get("Thrust_Takeoff_Req");
		Variable ne = map.get("NumEngines");
		Variable bpr = map.get("BPR");
		Variable mcore = map.get("m_core");
		Variable opr = map.get("OPR");
		Variable effComp = map.get("IsentropicEfficiency_compressor");
		Variable effTurb = map.get("Efficiency_turbine");
		Variable toOut = map.get("To_out_combustor10");
		
		StringBuilder sb = new StringBuilder();
		
		// tokens[0] already holds the new number here, while odev keeps the old id for the cost
		// lookup.
		sb.append(tokens[0]); sb.append("\t "); sb.append(tokens[1]); sb.append(": ");
		
		add(sb, "aircraftweight", w);
		add(sb, "totalfuel", totalfuel);
		add(sb, "M_in", min);
		add(sb, "TSFC", tsfc);
		
		// we put the cost before the rest of the parameters
		sb.append("cost="); sb.append(cost); sb.append(",");
			
		add(sb, "Thrust_Takeoff_Req", fn);
		add(sb, "NumEngines", ne);
		add(sb, "m_core", mcore);
		add(sb, "BPR", bpr);
		add(sb, "OPR", opr);
		
		add(sb, "IsentropicEfficiency_compressor", effComp);
		add(sb, "Efficiency_turbine", effTurb);
		add(sb, "TurbineInletTemperature", toOut);
		
		// engine_type closes the line with no trailing comma, unlike the entries written by add.
		sb.append("engine_type="); sb.append(arch.getEngineType());
		return sb.toString();	
	}
	
	/**
	 * Appends "n=value, " and writes value as "0.0" when the variable is absent.
	 */
	private void add(StringBuilder sb, String n, Variable v) {
		sb.append(n);
		sb.append("=");
		String value = "0.0";
		if (v != null) {
			value = v.value();
		}
		sb.append(value);
		sb.append(", ");			
	}
	
	private String doComponent(String odev, String[] tokens) {
		String cost = getCost(odev);
		// number Node cost=..
		String line = String.format("%s\t %s: cost=%s", tokens[0], tokens[1], cost);		
		return line;
	}
	
	public void out() {
		int dev = 1;
		List<String> out = new ArrayList<String>();
		List<String> lines = arch.getNodeTable();
		
		// renumber the devices
		for (String line : lines) {
			// A row "7 Core ..." that comes first becomes "1\t Core: ..." and devMap gets "7" ->
			// "1"; numbering starts at 1 and follows table order.
			String[] tokens = line.split("\\s+");
			String ds = Integer.toString(dev);
			// The old id is saved before tokens[0] is overwritten, because getCost and devMap key
			// on it.
			String odev = tokens[0];
			tokens[0] = ds;		
			devMap.put(odev, ds);
			dev++;
			
			String token = tokens[1];
			String outline;
			// Only a second token exactly equal to "Core" gets the engine parameters; every other
			// row gets only its cost.
			if (token.equals("Core")) {
			    outline = doCore(odev, tokens);
			} else {
				outline = doComponent(odev, tokens);
			}
			out.add(outline);
		}
		
		String archName = arch.getName();
		// For example, "Arch_5" becomes "AMPLOutput_5" and then "AMPLOutput_NT5". The name needs
		// an underscore, otherwise tokens[1] does not exist, and any parts after the second are
		// dropped.
		String name = archName.replace("Arch", "AMPLOutput");
		String[] tokens = name.split("_"); // LT,NT
		name = String.format("%s_NT%s", tokens[0], tokens[1]);
		// The node table is written relative to the working directory.
		String tmp = ".";
		String fn = String.format("%s/%s.txt", tmp, name);
		
		String message = String.format("AMPL Results for %s written to %s", archName, fn);
		System.out.println(message);
		
		// write the Node Table
		FileUtils.writeFile(fn, out);
		
		// re-map the link table		
		List<String> outLT = new ArrayList<String>();
		// Continuing the example, the input is data/AEEoutput/AEEOutput_LT5.txt and the output is
		// AMPLOutput_LT5.txt.
		String nameOutLT = name.replace("NT", "LT");
		String nameInLT = nameOutLT.replace("AMPLOutput", "AEEOutput");
		nameInLT = String.format("data/AEEoutput/%s.txt", nameInLT);
		nameOutLT = String.format("%s.txt", nameOutLT);

		try {
			List<String> inLT = FileUtils.read(nameInLT);
						
			// get the header
			String header = inLT.get(0);
			outLT.add(header);
			inLT.remove(0); // make the rest easier
			
			for (String line : inLT) {
				tokens = line.split("\\s+");
				// Columns 1 and 2 hold the old source and sink ids; an id missing from devMap
				// prints as "null".
				String src = devMap.get(tokens[1]);
				String sink = devMap.get(tokens[2]);
				String entry = String.format("%s\t %s\t %s\t %s", tokens[0], src, sink, tokens[3]);
				outLT.add(entry);
			}
			
			FileUtils.writeFile(nameOutLT, outLT);
		} catch (AMPLException e) {
			
			// If reading fails, the trace is printed and no link table is written.
			e.printStackTrace();
		}

	}
}
