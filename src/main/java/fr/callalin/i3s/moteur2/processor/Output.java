package fr.callalin.i3s.moteur2.processor;

/**
 * A workflow sink: one input port named after it.
 */
public class Output extends Processor {
	public Output(String name, Class type) {
		super(name);
		// One depth 0 port named after the sink, the port a bare to end finds.
		addInputPort(new InputPort(this, name, type, 0));
	}

	public Class getType() {
		return getInputPort(getName()).getType();
	}

	@Override
	public boolean isOutput() {
		return true;
	}
}
