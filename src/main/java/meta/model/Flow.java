/*
 * A Type subclass that adds nothing; a link's flow supplies the index returned by
 * getFlowTypeIndexes.
 */
package meta.model;

/**
 * Flow.
 * <p>
 *
 */
public class Flow extends Type {

	// === constructors

	/**
	 * Instantiates a new flow.
	 * 
	 * @param name
	 *            the name
	 * @param index
	 *            the index
	 */
	public Flow(String name, int index) {
		super(name, index);
	}
}
