package fr.callalin.i3s.moteur2.processor;

/**
 * A workflow source: one output port named after it.
 */
public class Input extends Processor {
	private final Class type;

	public Input(String name, Class type) {
		super(name);
		this.type = type;
		addOutputPort(new OutputPort(this, name, type, 0));
	}

	public Class getType() {
		return type;
	}

	public OutputPort getOutputPort() {
		return getOutputPort(getName());
	}

	@Override
	public boolean isInput() {
		return true;
	}
}
