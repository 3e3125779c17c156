/*
 * Directed connection from a source device to a sink device carrying one flow, with no setters, so
 * it never changes after construction. ArchitectureImpl keeps links in a list and derives its
 * parallel source, sink and flow-type arrays from them.
 */
package meta.model;

import java.util.UUID;

/**
 * Link.
 * <p>
 *
 */
public class Link {
	// === properties

	// source device
	private Device source;
	// sink device
	private Device sink;
	// flow type
	private Flow flow;
	// Global Unique ID
	private String guid;

	// === constructors

	/**
	 * Instantiates a new link.
	 * 
	 * @param source
	 *            the source
	 * @param sink
	 *            the sink
	 * @param flow
	 *            the flow
	 */
	public Link(Device source, Device sink, Flow flow) {
		this.source = source;
		this.sink = sink;
		this.flow = flow;
		// A fresh UUID each time, so links with equal endpoints and flow still get distinct GUIDs.
		guid = String.format("GUID+%s", UUID.randomUUID());
	}

	// === getters

	/**
	 * Gets the source.
	 * 
	 * @return the source
	 */
	public Device getSource() {
		return source;
	}

	/**
	 * Gets the sink.
	 * 
	 * @return the sink
	 */
	public Device getSink() {
		return sink;
	}

	/**
	 * Gets the flow.
	 * 
	 * @return the flow
	 */
	public Flow getFlow() {
		return flow;
	}

	/**
	 * Gets the GUID.
	 * 
	 * @return the GUID
	 */
	public String getGUID() {
		return guid;
	}

}
