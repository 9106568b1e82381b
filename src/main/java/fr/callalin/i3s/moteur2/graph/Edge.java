package fr.callalin.i3s.moteur2.graph;

import fr.callalin.i3s.moteur2.processor.Processor;

/**
 * A link between two processors. A coordination link has no source port.
 */
public class Edge {
	private final Processor source;
	private final String sourcePort;
	private final Processor dest;

	public Edge(Processor source, String sourcePort, Processor dest) {
		this.source = source;
		this.sourcePort = sourcePort;
		this.dest = dest;
	}

	public Processor getSource() {
		return source;
	}

	/**
	 * Null for a coordination link, so it cannot always be used as a port name.
	 */
	public String getSourcePort() {
		return sourcePort;
	}

	public Processor getDest() {
		return dest;
	}

	/**
	 * The description format marks no link as one to leave out of pictures.
	 */
	public boolean isBoring() {
		return false;
	}
}
