package fr.callalin.i3s.moteur2.processor;

/**
 * A workflow sink: one input port named after it.
 */
public class Output extends Processor {
	private final Class type;

	public Output(String name, Class type) {
		super(name);
		this.type = type;
		addInputPort(new InputPort(this, name, type, 0));
	}

	public Class getType() {
		return type;
	}

	@Override
	public boolean isOutput() {
		return true;
	}
}
