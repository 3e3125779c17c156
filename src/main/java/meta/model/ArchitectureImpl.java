/*
 * Map-backed Architecture in which devices and flows sit in hash maps keyed by the decimal string
 * of their index, and links sit in an ArrayList in insertion order. A loader fills it through the
 * add overloads and setters. The getters then derive index arrays either from the maps, covering
 * all registered devices or flows, or from the link table, with one entry per link. The engine
 * type and the embedded-engine and rear-prop flags are plain settable values that AMPLmodel and
 * others read back.
 */
package meta.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import meta.util.Export;

/**
 * ArchitectureImpl.
 * <p>
 *
 */
public class ArchitectureImpl implements Architecture {

	// === properties

	private List<Link> linkTable;

	/**
	 * Held by reference as passed to setNodeTable; null until that setter is called.
	 */
	private List<String> nodeTable;

	// Map
	private HashMap<String, Device> devices;
	/**
	 * Keyed by Integer.toString(index), so a later add with the same index replaces the earlier
	 * entry.
	 */
	private HashMap<String, Flow> flows;

	// table name
	private String name;

	// engine type
	private String engineType;

	// engine embedded
	private boolean embeddedEngine = false;

	// rear prop
	private boolean rearProp = false;

	/**
	 * Instantiates a new architecture impl.
	 * 
	 * @param name
	 *            the link table file name
	 */
	public ArchitectureImpl(String name) {
		linkTable = new ArrayList<Link>();
		devices = new HashMap<String, Device>();
		flows = new HashMap<String, Flow>();
		// Derives the name from a link table file name, e.g. AEEOutput_LT12.txt becomes Arch_12; a
		// name lacking either piece only gets the other replacement.
		this.name = name.replace("AEEOutput_LT", "Arch_");
		this.name = this.name.replace(".txt", "");
		// "?" stands until setEngineType supplies a value.
		this.engineType = "?";
	}

	/**
	 * Sets the engine type.
	 * 
	 * @param s
	 *            the new engine type
	 */
	public void setEngineType(String s) {
		engineType = s;
	}

	public String getEngineType() {
		return engineType;
	}

	/**
	 * Sets the node table.
	 * 
	 * @param nt
	 *            the new node table
	 */
	public void setNodeTable(List<String> nt) {
		nodeTable = nt;
	}

	/**
	 * Gets the node table.
	 * 
	 * @return the node table
	 */
	public List<String> getNodeTable() {
		return nodeTable;
	}

	/**
	 * Sets the embedded engine.
	 * 
	 * @param e
	 *            the new embedded engine flag
	 */
	public void setEmbeddedEngine(boolean e) {
		embeddedEngine = e;
	}

	/**
	 * Checks if is the engine embedded.
	 * 
	 * @return true, if is embedded engine
	 */
	public boolean isEngineEmbedded() {
		return embeddedEngine;
	}

	/**
	 * Sets the rear prop.
	 * 
	 * @param r
	 *            the new rear prop
	 */
	public void setRearProp(boolean r) {
		rearProp = r;
	}

	/**
	 * Checks for rear prop.
	 * 
	 * @return true, if has rear prop
	 */
	public boolean hasRearProp() {
		return rearProp;
	}

	/**
	 * Gets the link table.
	 * 
	 * @return the link table
	 */
	public List<Link> getLinkTable() {
		// Returns the live list, so callers that modify it change this architecture.
		return linkTable;
	}

	/**
	 * Gets the table name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Adds the {@link Device}
	 * 
	 * @param device
	 */
	public void add(Device device) {
		int id = device.getIndex();
		String key = Integer.toString(id);
		devices.put(key, device);
	}

	/**
	 * Adds the {@link Flow}
	 * 
	 * @param flow
	 */
	public void add(Flow flow) {
		int id = flow.getIndex();
		String key = Integer.toString(id);
		flows.put(key, flow);
	}

	/**
	 * Adds the {@link Link}.
	 * 
	 * @param link
	 *            the link
	 */
	public void add(Link link) {
		// Links keep insertion order and duplicates are allowed; every per-link array follows this
		// order.
		linkTable.add(link);
	}

	/**
	 * Gets the {@link Device}.
	 * 
	 * @param id
	 *            the id
	 * @return the device
	 */
	public Device getDevice(int id) {
		String key = Integer.toString(id);
		// Returns null for an index never passed to add(Device).
		return devices.get(key);
	}

	/**
	 * Gets the {@link Flow}.
	 * 
	 * @param id
	 *            the id
	 * @return the flow
	 */
	public Flow getFlow(int id) {
		String key = Integer.toString(id);
		return flows.get(key);
	}

	/**
	 * Gets the device indexes.
	 * 
	 * @return the device indexes
	 */
	public int[] getDeviceIndexes() {
		return getVector(devices);
	}

	/**
	 * Gets the device names.
	 * 
	 * @return the device names
	 */
	public String[] getDeviceNames() {
		return getNames(devices);
	}

	/**
	 * Gets the flow names.
	 * 
	 * @return the flow names
	 */
	public String[] getFlowNames() {
		return getNames(flows);
	}

	/**
	 * Gets the flow indexes.
	 * 
	 * @return the flow indexes
	 */
	public int[] getFlowIndexes() {
		return getVector(flows);
	}

	/**
	 * Gets the flow type indexes, one per link.
	 * 
	 * @return the flow type indexes
	 */
	public int[] getFlowTypeIndexes() {
		// Position i holds the index of link i's flow, matching getSourceIndexes and
		// getSinkIndexes at the same position; an empty link table gives an empty array.
		int size = linkTable.size();
		int[] ints = new int[size];
		int i = 0;
		for (Link link : linkTable) {
			Flow flow = link.getFlow();
			int type = flow.getIndex();
			ints[i] = type;
			i++;
		}
		return ints;
	}

	/**
	 * Gets the source indexes.
	 * 
	 * @return the source indexes
	 */
	public int[] getSourceIndexes() {
		int size = linkTable.size();
		int[] ints = new int[size];
		int i = 0;
		for (Link link : linkTable) {
			Device device = link.getSource();
			int index = device.getIndex();
			ints[i] = index;
			i++;
		}
		return ints;
	}

	/**
	 * Gets the sink indexes.
	 * 
	 * @return the sink indexes
	 */
	public int[] getSinkIndexes() {
		int size = linkTable.size();
		int[] ints = new int[size];
		int i = 0;
		for (Link link : linkTable) {
			Device device = link.getSink();
			int index = device.getIndex();
			ints[i] = index;
			i++;
		}
		return ints;
	}

	/**
	 * Gets the indexes from the given {@link Type} Map.
	 * 
	 * @param map
	 *            the map
	 * @return the vector
	 */
	private int[] getVector(HashMap<String, ? extends Type> map) {
		// Parses each key back to an int; the order follows the HashMap's key iteration, not
		// numeric order.
		Set<String> keySet = map.keySet();
		int size = keySet.size();
		int[] ints = new int[size];
		int i = 0;
		for (String key : keySet) {
			int index = Integer.parseInt(key);
			ints[i] = index;
			i++;
		}
		return ints;

	}

	/**
	 * Gets the names from the given {@link Type} Map.
	 * 
	 * @param map
	 *            the map
	 * @return the array of names
	 */
	private String[] getNames(HashMap<String, ? extends Type> map) {
		Set<String> keySet = map.keySet();
		int size = keySet.size();
		String[] names = new String[size];
		int i = 0;
		for (String key : keySet) {
			// Names are read from the stored objects, so entries with equal names appear once each
			// rather than being merged.
			Type type = map.get(key);
			names[i] = type.getName();
			i++;
		}
		return names;
	}

	/**
	 * Returns the devices that actually appear on a link: distinct source and sink indexes are
	 * gathered in a HashSet and each is looked up with getDevice. A device registered with add but
	 * on no link is left out, each linked device appears once, and the order follows HashSet
	 * iteration.
	 */
	public List<Device> getDevices() {
		int[] src = getSourceIndexes();
		int[] sink = getSinkIndexes();

		List<Device> dList = new ArrayList<Device>();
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
		for (Integer id : list) {
			Device device = this.getDevice(id);
			dList.add(device);
		}
		return dList;
	}

	/**
	 * Saves this {@link Architecture} instance to XMI.
	 * 
	 */
	public void toXMI() {
		// Hands this instance to Export for writing.
		new Export().toXMI(this);
	}

}
