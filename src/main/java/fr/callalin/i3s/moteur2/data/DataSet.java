package fr.callalin.i3s.moteur2.data;

import fr.callalin.i3s.moteur2.exceptions.DataSetException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.processor.Input;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The data given to a workflow's sources, read from an input data file:
 * &lt;inputdata&gt;&lt;source name="..."&gt; holding &lt;item&gt; values and &lt;array&gt; elements.
 */
public class DataSet {
	private final Workflow workflow;
	private final HashMap<Input, DataArray> data = new HashMap<Input, DataArray>();

	/**
	 * A null file gives an empty data set.
	 */
	public DataSet(Workflow workflow, File file, Log log) throws DataSetException {
		this.workflow = workflow;
		if (file == null)
			return;
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			// Any parse or read failure becomes one DataSetException naming the file, so callers
			// catch a single type.
			throw new DataSetException("cannot read " + file + ": " + e.getMessage());
		}
		// Only <source> children of the root are read; other elements, text and comments are
		// skipped.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!"source".equals(n.getNodeName()))
				continue;
			String name = ((Element) n).getAttribute("name");
			Input input = null;
			// If several inputs share the name, the last one wins; a name with no input fails the
			// whole file.
			for (Input i : workflow.getInputs())
				if (i.getName().equals(name))
					input = i;
			if (input == null)
				throw new DataSetException("source \"" + name + "\" is not an input of workflow " + workflow.getName());
			DataArray array = new DataArray();
			read(n, 0, array);
			// A second <source> with the same name replaces the first one's data.
			data.put(input, array);
		}
	}

	/**
	 * Adds the values under <tt>parent</tt>, each with its number of arrays, and an end of array
	 * after the values of each array.
	 */
	private static void read(Node parent, int depth, DataArray array) {
		// Elements other than <item> and <array> are ignored, as are text nodes between them.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("item".equals(n.getNodeName())) {
				array.add(new Data(n.getTextContent(), depth));
			} else if ("array".equals(n.getNodeName())) {
				read(n, depth + 1, array);
				// The marker takes the closed array's level, e.g. <array><item>1</item></array>
				// under a source gives "1" at depth 1, then an end at depth 1.
				array.add(new Data(null, depth + 1));
			}
		}
	}

	public HashMap<Input, DataArray> getData() {
		return data;
	}

	/**
	 * True when every source that is not a constant has data.
	 */
	public boolean isComplete() {
		for (Input input : workflow.getInputs())
			if (!input.isConstant() && !data.containsKey(input))
				return false;
		return true;
	}
}
