// Stand-in for the IWIR library: written from this project's callers.
package org.shiwa.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTask {
	private final String name;
	private final List<InputPort> inputs = new ArrayList<>();
	private final List<OutputPort> outputs = new ArrayList<>();
	private final List<Constraint> constraints = new ArrayList<>();

	AbstractTask(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<InputPort> getInputPorts() {
		return inputs;
	}

	public List<OutputPort> getOutputPorts() {
		return outputs;
	}

	public List<AbstractDataPort> getAllInputPorts() {
		List<AbstractDataPort> all = new ArrayList<>(inputs);
		all.addAll(loops());
		return all;
	}

	public AbstractPort getPort(String name) {
		AbstractDataPort port = find(name);
		if (port == null)
			throw new IllegalArgumentException("task "+this.name+" has no port "+name);
		return port;
	}

	public void addInputPort(InputPort port) {
		add(inputs, port);
	}

	public void addOutputPort(OutputPort port) {
		add(outputs, port);
	}

	public void addConstraint(Constraint constraint) {
		constraints.add(constraint);
	}

	List<LoopElement> loops() {
		return List.of();
	}

	<P extends AbstractDataPort> void add(List<P> list, P port) {
		if (find(port.getName()) != null)
			throw new NotWellFormedException("task "+name+" already has a port "+port.getName());
		port.task = this;
		list.add(port);
	}

	private AbstractDataPort find(String name) {
		List<AbstractDataPort> all = getAllInputPorts();
		all.addAll(outputs);
		for (AbstractDataPort port:all) {
			if (port.getName().equals(name))
				return port;
		}
		return null;
	}

	abstract String header();

	// inner tasks and links
	void printBody(StringBuilder sb, String indent) {
	}

	void print(StringBuilder sb, String indent) {
		sb.append(indent).append(header()).append('\n');
		String in = indent+"  ";
		for (InputPort port:inputs)
			sb.append(in).append("in ").append(port).append('\n');
		for (LoopElement port:loops())
			sb.append(in).append("loop ").append(port).append('\n');
		for (OutputPort port:outputs)
			sb.append(in).append("out ").append(port).append('\n');
		for (Constraint constraint:constraints)
			sb.append(in).append("constraint ").append(constraint).append('\n');
		printBody(sb, in);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		print(sb, "");
		return sb.toString();
	}
}
