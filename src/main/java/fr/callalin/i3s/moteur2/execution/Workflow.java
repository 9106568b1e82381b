/*
 * Parses a workflow description into sources, constants and sinks, processors with typed ports and
 * iteration strategies, data links and coordination links. The constructor reads the interface
 * first, then the processors, then the links, because link ends and coordination names are looked
 * up among the inputs, outputs and processors already built. Every data link is stored three
 * times: on its source port, on its destination port and in the workflow's edge list. The parsed
 * DOM document is kept so the descriptive attributes can be read later and the description written
 * back.
 */
package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.iteration.Cross;
import fr.callalin.i3s.moteur2.iteration.Dot;
import fr.callalin.i3s.moteur2.iteration.FlatCross;
import fr.callalin.i3s.moteur2.iteration.Operator;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.processor.Beanshell;
import fr.callalin.i3s.moteur2.processor.Constant;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.Output;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WorkflowEdge;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A workflow read from its description: &lt;workflow&gt; with an &lt;interface&gt; of sources,
 * constants and sinks, &lt;processors&gt; and &lt;links&gt;.
 */
public class Workflow {
	/**
	 * The description read, written back by {@link #write(Writer)}
	 */
	private final Document document;
	/**
	 * Sources and constants, in the order of the interface section.
	 */
	private final ArrayList<Input> inputs = new ArrayList<Input>();
	private final ArrayList<Output> outputs = new ArrayList<Output>();
	/**
	 * Keyed by name in reading order; a second processor with the same name replaces the first
	 * one's entry.
	 */
	private final LinkedHashMap<String, Processor> processors = new LinkedHashMap<String, Processor>();
	private final ArrayList<WorkflowEdge> edges = new ArrayList<WorkflowEdge>();
	/**
	 * Null until setDataSet is called.
	 */
	private DataSet dataSet;

	public Workflow(File file, Log log) throws SAXException, IOException {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException e) {
			// Parser configuration failures are rethrown as SAXException so callers only handle
			// SAX and I/O errors.
			throw new SAXException(e);
		}
		Element root = document.getDocumentElement();
		for (Element e : elements(root, "interface", "*")) {
			String name = e.getAttribute("name");
			// Interface elements other than source, constant and sink are ignored; a constant is
			// scalar when it has a value attribute and a list otherwise.
			if (e.getTagName().equals("source"))
				inputs.add(new Input(name, type(e)));
			else if (e.getTagName().equals("constant"))
				inputs.add(new Constant(name, type(e), e.hasAttribute("value")));
			else if (e.getTagName().equals("sink"))
				outputs.add(new Output(name, type(e)));
		}
		for (Element e : elements(root, "processors", "processor")) {
			String name = e.getAttribute("name");
			// A processor with any beanshell child element becomes a Beanshell; any other is a
			// plain Processor.
			Processor processor = elements(e, "beanshell").isEmpty() ? new Processor(name) : new Beanshell(name);
			for (Element in : elements(e, "in"))
				processor.addInputPort(new InputPort(processor, in.getAttribute("name"), type(in), depth(in)));
			for (Element out : elements(e, "out"))
				processor.addOutputPort(new OutputPort(processor, out.getAttribute("name"), type(out), depth(out)));
			// Each child of iterationstrategy is parsed as a strategy tree; setStrategy replaces
			// the previous one, so with several the last is kept.
			for (Element op : elements(e, "iterationstrategy", "*"))
				processor.setStrategy(operator(processor, op, null));
			processors.put(name, processor);
		}
		for (Element e : elements(root, "links", "link")) {
			// The from end must name an output port and the to end an input port; if either lookup
			// fails, the constructor throws.
			Port from = end(e.getAttribute("from"), true);
			Port to = end(e.getAttribute("to"), false);
			WorkflowEdge edge = new WorkflowEdge(from.getProcessor(), from.getName(), to.getProcessor(), to.getName());
			from.getEdges().add(edge);
			to.getEdges().add(edge);
			edges.add(edge);
		}
		// Coordination ends are looked up only among processors, so a source or sink name here
		// throws unknown processor.
		for (Element e : elements(root, "links", "coordination"))
			processor(e.getAttribute("from")).coordinate(processor(e.getAttribute("to")));
	}

	/**
	 * The child elements of <tt>parent</tt> named <tt>tag</tt> ("*" for all), in order.
	 */
	private static List<Element> elements(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		// Text, comment and other non-element nodes are skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag.equals("*") || n.getNodeName().equals(tag)))
				list.add((Element) n);
		return list;
	}

	/**
	 * The elements named <tt>tag</tt> in the <tt>section</tt> children of <tt>parent</tt>.
	 */
	private static List<Element> elements(Element parent, String section, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Element e : elements(parent, section))
			list.addAll(elements(e, tag));
		return list;
	}

	/**
	 * string, integer, double and URI; any other name is read as a string.
	 */
	private static Class type(Element e) {
		String type = e.getAttribute("type");
		// A missing type attribute reads as the empty string and so gives String.
		if (type.equals("integer"))
			return Integer.class;
		else if (type.equals("double"))
			return Double.class;
		else if (type.equals("URI"))
			return URI.class;
		return String.class;
	}

	private static int depth(Element e) {
		// A missing depth is 0; a value that is not an integer throws NumberFormatException out of
		// the constructor.
		return e.hasAttribute("depth") ? Integer.parseInt(e.getAttribute("depth")) : 0;
	}

	/**
	 * Builds a strategy tree recursively: port children become input-port leaves, and other
	 * children become nested operators whose parent is this one. For <cross><port a/><dot><port
	 * b/><port c/></dot></cross> the result is a Cross with children a and a Dot, the Dot holding
	 * b and c.
	 */
	private static Operator operator(Processor processor, Element e, Operator parent) throws SAXException {
		Operator operator;
		if (e.getTagName().equals("dot"))
			operator = new Dot(processor, parent);
		else if (e.getTagName().equals("cross"))
			operator = new Cross(processor, parent);
		else if (e.getTagName().equals("flat-cross"))
			operator = new FlatCross(processor, parent);
		else
			throw new SAXException("unknown iteration operator " + e.getTagName() + " in processor " + processor.getName());
		for (Element child : elements(e, "*")) {
			if (child.getTagName().equals("port")) {
				InputPort port = processor.getInputPort(child.getAttribute("name"));
				if (port == null)
					throw new SAXException("unknown port " + child.getAttribute("name") + " in iteration strategy of " + processor.getName());
				operator.getChildren().add(port);
			} else {
				operator.getChildren().add(operator(processor, child, operator));
			}
		}
		return operator;
	}

	/**
	 * Only true processors are found here, not sources, constants or sinks.
	 */
	private Processor processor(String name) throws SAXException {
		Processor processor = processors.get(name);
		if (processor == null)
			throw new SAXException("unknown processor " + name);
		return processor;
	}

	/**
	 * The port that a link end names: a source, constant or sink by its name, or PROCESSOR:PORT.
	 */
	private Port end(String name, boolean from) throws SAXException {
		Port port = null;
		// The last colon splits the name, so "X:Y:z" means processor "X:Y", port "z".
		int i = name.lastIndexOf(':');
		if (i >= 0) {
			Processor processor = processor(name.substring(0, i));
			port = from ? processor.getOutputPort(name.substring(i + 1)) : processor.getInputPort(name.substring(i + 1));
		} else {
			// Without a colon, a from end is looked up among sources and constants and a to end
			// among sinks, each through its single port named after it; "a" as a from end gives
			// source a's output port a.
			for (Processor p : from ? inputs : outputs)
				if (p.getName().equals(name))
					port = from ? p.getOutputPort(name) : p.getInputPort(name);
		}
		if (port == null)
			throw new SAXException("unknown link end " + name);
		return port;
	}

	public String getName() {
		// An absent attribute gives the empty string, as for the author and version below.
		return document.getDocumentElement().getAttribute("name");
	}

	public String getAuthor() {
		return document.getDocumentElement().getAttribute("author");
	}

	public String getVersion() {
		return document.getDocumentElement().getAttribute("version");
	}

	public String getDescription() {
		List<Element> description = elements(document.getDocumentElement(), "description");
		// Text of the first description child, or null when there is none.
		return description.isEmpty() ? null : description.get(0).getTextContent();
	}

	/**
	 * Sources and constants
	 */
	public List<Input> getInputs() {
		return inputs;
	}

	/**
	 * Sinks
	 */
	public List<Output> getOutputs() {
		return outputs;
	}

	/**
	 * The processors alone, without sources, constants and sinks
	 */
	public Collection<Processor> getProcessors() {
		return processors.values();
	}

	public List<Processor> getAllProcessors() {
		// A new list each call, ordered inputs first, then processors, then sinks.
		List<Processor> all = new ArrayList<Processor>(inputs);
		all.addAll(processors.values());
		all.addAll(outputs);
		return all;
	}

	/**
	 * The data links
	 */
	public List<WorkflowEdge> getEdges() {
		return edges;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	/**
	 * Writes the description, in ISO-8859-1 as the bundle handler encodes it.
	 */
	public void write(Writer writer) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// The declaration is written by hand and the transformer's own is omitted; the bytes
			// only match it if the writer encodes ISO-8859-1.
			writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
			transformer.transform(new DOMSource(document), new StreamResult(writer));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}
}
