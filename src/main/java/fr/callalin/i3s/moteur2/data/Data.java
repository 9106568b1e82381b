package fr.callalin.i3s.moteur2.data;

/**
 * One item of an input's data: a value with the number of arrays around it, or an end of array
 * (no value).
 */
public class Data {
	private final String value;
	private final int depth;

	public Data(String value, int depth) {
		this.value = value;
		this.depth = depth;
	}

	/**
	 * A null value marks an end of array; its depth is then the level of the array it closes.
	 */
	public boolean isEndOfArray() {
		return value == null;
	}

	public int getMaxDepth() {
		return depth;
	}

	@Override
	public String toString() {
		return isEndOfArray() ? "<eoa>" : value;
	}
}
