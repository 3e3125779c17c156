/*
 * A Type that also carries a GUID built from a random UUID at construction, so two devices with
 * the same name and index still get different GUIDs.
 */
package meta.model;

import java.util.UUID;

/**
 * Device.
 * <p>
 *
 */
public class Device extends Type {
	private String guid;

	// === constructor

	/**
	 * Instantiates a new device.
	 * 
	 * @param name
	 *            the name
	 * @param index
	 *            the index
	 */
	public Device(String name, int index) {
		super(name, index);
		guid = String.format("GUID+%s", UUID.randomUUID());
	}

	/**
	 * Gets the global unique ID (GUID) for the {@link Device}.
	 * 
	 * @return the GUID
	 */
	public String getGUID() {
		return guid;
	}

}
