/*
 * The named, indexed base of Device and Flow. ArchitectureImpl keys its maps and index arrays on
 * the index; the name is the one read from the AEE devices or flows file.
 */
package meta.model;

/**
 * Type.
 * <p>
 *
 */
public class Type {
	// name
	private String name;
	// index
	private int index;

	// === constructor

	/**
	 * Instantiates a new type.
	 * 
	 * @param name
	 *            the name
	 * @param index
	 *            the index
	 */
	public Type(String name, int index) {
		this.name = name;
		this.index = index;
	}

	// === getters

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the index.
	 * 
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

}
