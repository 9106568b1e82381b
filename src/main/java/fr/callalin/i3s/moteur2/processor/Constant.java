package fr.callalin.i3s.moteur2.processor;

/**
 * A source whose data is written in the workflow: one value, or a list of values.
 */
public class Constant extends Input {
	private final boolean scalar;

	/**
	 * True when the description gives a value attribute.
	 */
	public Constant(String name, Class type, boolean scalar) {
		super(name, type);
		this.scalar = scalar;
	}

	public boolean isScalar() {
		return scalar;
	}

	/**
	 * So a data set is complete without data for it.
	 */
	@Override
	public boolean isConstant() {
		return true;
	}
}
