/*
 * Read-only view of a candidate architecture: devices and flows looked up by integer index, plus
 * an ordered link table in which each link joins a source device to a sink device with a flow. The
 * index arrays derived from links are parallel, so position i in the source, sink and flow-type
 * arrays all describe the same link. AMPLmodel and AMPLdata build their text from these arrays,
 * from getDevice and from the engine-embedded flag, while getDeviceIndexes and getFlowIndexes
 * report every registered device or flow whether or not a link uses it.
 */
package meta.model;

import java.util.List;

/**
 * Architecture.
 *
 */
public interface Architecture {

	// Flow type
	public final static int GAS = 1;
	public final static int MECHANICAL = 2;

	/**
	 * Gets a {@link Device}
	 * 
	 * @param index
	 *            the index
	 * @return the device
	 */
	public Device getDevice(int index);

	/**
	 * Gets a {@link Flow}
	 * 
	 * @param index
	 *            the index
	 * @return the flow
	 */
	public Flow getFlow(int index);

	/**
	 * Gets the {@link Device} indexes
	 * 
	 * @return the int[]
	 */
	public int[] getDeviceIndexes();

	/**
	 * Gets the {@link Device} names
	 * 
	 * @return the string []
	 */
	public String[] getDeviceNames();

	/**
	 * Returns a list of devices
	 * 
	 * @return the List
	 */
	public List<Device> getDevices();

	/**
	 * Gets the {@link Flow} names
	 * 
	 * @return the string []
	 */
	public String[] getFlowNames();

	/**
	 * Gets the {@link Flow} indexes
	 * 
	 * @return the int[]
	 */
	public int[] getFlowIndexes();

	/**
	 * Gets the {@link Flow} type indexes
	 * 
	 * @return the int[]
	 */
	public int[] getFlowTypeIndexes();

	/**
	 * Gets the source {@link Device} indexes
	 * 
	 * @return the int[]
	 */
	public int[] getSourceIndexes();

	/**
	 * Gets the sink {@link Device} indexes
	 * 
	 * @return the int[]
	 */
	public int[] getSinkIndexes();

	/**
	 * Gets the link table.
	 * 
	 * @return the link table
	 */
	public List<Link> getLinkTable();

	/**
	 * Saves this {@link Architecture} instance to XMI.
	 * 
	 */
	public void toXMI();

	/**
	 * Returns the name of this {@link Architecture}.
	 * 
	 * @return the string
	 */
	public String getName();

	/**
	 * Checks if is engine embedded.
	 * 
	 * @return true, if is engine embedded
	 */
	public boolean isEngineEmbedded();

	/**
	 * Checks for rear prop.
	 * 
	 * @return true, if successful
	 */
	public boolean hasRearProp();

	/**
	 * Gets the node table.
	 * 
	 * @return the node table
	 */
	public List<String> getNodeTable();

	// engine type
	public String getEngineType();

}
