package fr.callalin.i3s.moteur2.processor;

/**
 * A workflow source: one output port named after it.
 */
public class Input extends Processor {
	public Input(String name, Class type) {
		super(name);
		// The port gets depth 0 and the source's name, which bare link ends resolve to.
		addOutputPort(new OutputPort(this, name, type, 0));
	}

	public Class getType() {
		return getOutputPort().getType();
	}

	public OutputPort getOutputPort() {
		return getOutputPort(getName());
	}

	@Override
	public boolean isInput() {
		return true;
	}
}
