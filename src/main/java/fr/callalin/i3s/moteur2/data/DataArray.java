package fr.callalin.i3s.moteur2.data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The items of one input in reading order: values and end-of-array markers.
 */
public class DataArray extends Data implements Iterable<Data> {
	private final ArrayList<Data> items = new ArrayList<Data>();

	public DataArray() {
		super(null, 0);
	}

	public void add(Data item) {
		items.add(item);
	}

	public Iterator<Data> iterator() {
		return items.iterator();
	}

	/**
	 * The null value passed to super would otherwise make this container read as an end of array.
	 */
	@Override
	public boolean isEndOfArray() {
		return false;
	}

	/**
	 * '[' then the items joined by ',', e.g. "[a,<eoa>,b,<eoa>" for two arrays of one value.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++)
			sb.append(i > 0 ? "," : "").append(items.get(i));
		return sb.toString();
	}
}
