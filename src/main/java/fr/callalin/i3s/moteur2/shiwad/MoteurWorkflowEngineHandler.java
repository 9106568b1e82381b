package fr.callalin.i3s.moteur2.shiwad;

import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.exceptions.DataSetException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Edge;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.processor.Beanshell;
import fr.callalin.i3s.moteur2.processor.Constant;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.Output;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.shiwa.desktop.data.description.handler.TransferSignature;
import org.shiwa.desktop.data.description.workflow.Author;
import org.shiwa.desktop.data.transfer.WorkflowEngineHandler;
import org.xml.sax.SAXException;

/**
 *
 * This class implements <code>WorkflowEngineHandler</code> using gwendia
 * workflow description.
 */
public class MoteurWorkflowEngineHandler implements WorkflowEngineHandler {

    private Workflow workflow;
    /**
     * Input values keyed by port name; setting a port again replaces what was stored before.
     */
    private Map<String, Data> data = new HashMap<String, Data>();

    /**
     * Workflow object is given for generating gwendia workflow description for
     * SHIWA bundle.
     *
     * @param workflow
     */
    public MoteurWorkflowEngineHandler(Workflow workflow) {
        // Values are preloaded only when the workflow's DataSet is complete; otherwise inputs are
        // listed without values.
        this.workflow = workflow;
        if (this.workflow.getDataSet().isComplete()) {
            setDataSet(workflow.getDataSet());
        }
    }

    /**
     * Parses the workflow and input files. Errors are printed; when the Workflow cannot be built,
     * the error is thrown too. This constructor never fills the data map, so the signature
     * carries no input values unless they are set later.
     */
    public MoteurWorkflowEngineHandler(File wfFile, File inputFile) throws IOException {
        try {
            workflow = new Workflow(wfFile, new Log());
            DataSet dataset = new DataSet(workflow, inputFile, null);
            workflow.setDataSet(dataset);
        } catch (DataSetException ex) {
            System.out.println("Input file's syntax is not correct: " + ex.getMessage());
        } catch (SAXException ex) {
            System.out.println("Workflow syntax is not correct: " + ex.getMessage());
            throw new IOException(ex.getMessage(), ex);
        } catch (IOException ex) {
            System.out.println("Cannot read workflow file: " + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Get engine name - it will be "Moteur".
     *
     * @param set of engine names
     * @return "Moteur"
     */
    public String getEngineName(Set<String> set) {
        // Returns the set's own spelling when it holds "Moteur" in any case, so the name matches
        // an existing entry; otherwise "Moteur".
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String next = it.next();
            if (next.equalsIgnoreCase("Moteur")) {
                return next;
            }
        }
        return "Moteur";
    }

    /**
     * Get engine version - it will be "0.1"
     *
     * @return
     */
    public String getEngineVersion() {
        return "0.1";
    }

    /**
     * Ask for the workflow technology handled by this API call ("gwendia")
     *
     * @param set of workflow languages
     * @return "gwendia"
     */
    public String getWorkflowLanguage(Set<String> set) {
        return "gwendia";

    }

    /**
     * Get signature of this Moteur workflow concerning ports. Use
     * <code>Data</code> class to specify input value.
     *
     * @return
     */
    public TransferSignature getSignature() {
        TransferSignature sig = new TransferSignature();
        String name = workflow.getName();
        if (name == null) {
            name = "unknown";
        }
        sig.setName(name);
        for (Input input : workflow.getInputs()) {
            // Only open inputs are exposed: those with no incoming edges that are not constants.
            if ((input.getEdgesTo() == null) && !(input instanceof Constant)) {
                String type = input.getType().getSimpleName();
                Data d = data.get(input.getName());
                // Ports with no stored value are listed by name and type only.
                if (d != null) {
                    if (!d.isReference()) {
                        sig.addInput(input.getName(), type, null, d.getVal(), TransferSignature.ValueType.INLINE_STRING);
                    } else {
                        sig.addInput(input.getName(), type, null, d.getVal(), null);
                    }
                } else {
                    sig.addInput(input.getName(), type);
                }
            }
        }
        for (Output output : workflow.getOutputs()) {
            // Only outputs with no outgoing edges are exposed.
            if (output.getEdgesFrom() == null) {
                sig.addOutput(output.getName(), output.getType().getSimpleName());
            }
        }
        return sig;
    }

    /**
     * Get the workflow definition as a gwendia description stream.
     *
     * @return
     */
    public InputStream getWorkflowDefinition() {
        StringWriter writer = new StringWriter();
        try {
            workflow.write(writer);
            // Encoded as ISO-8859-1, so characters outside that set become '?'. Returns null if
            // writing fails.
            return new ByteArrayInputStream(writer.toString().getBytes("ISO-8859-1"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Ask for the user friendly name of the workflow definition ("workflow.gwendia")
     *
     * @return "workflow.gwendia"
     */
    public String getWorkflowDefinitionName() {
        return "workflow.gwendia";
    }

    /**
     * Get the input stream of workflow image.
     *
     * @return The stream is PNG image.
     */
    public InputStream getDisplayImage() {
        InputStream pngInputStream = null;
        FileWriter writer = null;
        try {
			//Write DOT file
            File dotFile = File.createTempFile("workflow-", ".dot", new File(System.getProperty("java.io.tmpdir")));
            dotFile.deleteOnExit();

            // Writes a Graphviz DOT graph with inputs and constants as inverted trapezia, outputs
            // as trapezia, and Beanshell and other processors as ellipses in two colours. Names
            // are quoted so they may contain spaces.
            writer = new FileWriter(dotFile);
            writer.write("digraph G {\n");
            for (Processor n : workflow.getAllProcessors()) {
                if (n.isInput() || n.isConstant()) {
                    writer.write("\"" + n.getName() + "\" [shape=invtrapezium, style=filled, color=deepskyblue, fontname=\"Arial\"];\n");
                } else if (n.isOutput()) {
                    writer.write("\"" + n.getName() + "\" [shape=trapezium, style=filled, color=deepskyblue, fontname=\"Arial\"];\n");
				} else if (n instanceof Beanshell) {
                    writer.write("\"" + n.getName() + "\" [shape=ellipse, style=filled, color=mediumpurple, fontname=\"Arial\"];\n");
                } else {
                    writer.write("\"" + n.getName() + "\" [shape=ellipse, style=filled, color=seagreen3, fontname=\"Arial\"];\n");
                }
                // Edges come from two lists: output-port edges not marked boring, and the
                // processor's getEdgesFrom list, which may be null.
                for (Port p : n.getOutputPorts()) {
                    for (Edge e : p.getEdges()) {
                        if (!e.isBoring()) {
                            writer.write(" \"" + e.getSource().getName() + "\" -> \"" + e.getDest().getName() + "\";\n");
                        }
                    }
                }
                Vector<Edge> edges = n.getEdgesFrom();
                if (edges != null) {
                    for (Edge e : edges) {
                        writer.write(" \"" + e.getSource().getName() + "\" -> \"" + e.getDest().getName() + "\";\n");
                    }
                }
            }
            writer.write("}\n");
            writer.close();
			//Convert DOT to PNG
            File pngFile = File.createTempFile("workflow-", ".png", new File(System.getProperty("java.io.tmpdir")));
            pngFile.deleteOnExit();
            String dotbin = ClientPreferences.getPreferences().getDotPath();
            // Arguments are passed as an array, so paths with spaces need no quoting.
            Process pngConvert = Runtime.getRuntime().exec(new String[] { dotbin, "-Tpng", dotFile.getAbsolutePath(), "-o", pngFile.getAbsolutePath() });
            // Blocks until dot exits so the PNG is written before it is opened.
            if (pngConvert.waitFor() == 0) {
                pngInputStream = new FileInputStream(pngFile);
            }
        } catch (IOException e) {
            System.out.println("Generation workflow image failed:" + e.getMessage());
        } catch (InterruptedException e) {
            System.out.println("Generation workflow image failed:" + e.getMessage());
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
        // Null when any step fails.
        return pngInputStream;
    }

    /**
     * Ask for the user friendly name of the graphical workflow representation.
     * ("workflow.png")
     *
     * @return "workflow.png"
     */
    public String getDisplayImageName() {
        return "workflow.png";
    }

    /**
     * Get authors. They are from workflow description. If author name is not
     * defined, workflow has no authors.
     *
     * @return
     */
    public List<Author> getAuthors() {
        // Null, not an empty list, when no author is set; otherwise a single Author built from the
        // one author string.
        if ((workflow.getAuthor() == null) || workflow.getAuthor().isEmpty()) {
            return null;
        } else {
            List<Author> authors = new ArrayList<Author>();
            authors.add(new Author(workflow.getAuthor(), ""));
            return authors;
        }
    }

    /**
     * Get the workflow description, or a default text if there is none.
     *
     * @return
     */
    public String getDescription() {
        String description = workflow.getDescription();
        if ((description == null) || description.isEmpty()) {
            description = "There is no description of this workflow";
        }
        return description;
    }

    /**
     * Get the version from the workflow description. If there is no version in
     * workflow, the result is "0.1"
     *
     * @return
     */
    public String getImplementationVersion() {
        String version = workflow.getVersion();
        if ((version == null) || version.isEmpty()) {
            version = "0.1";
        }
        return version;
    }

    /**
     * Set workflow data from <code>DataSet</code> data.
     *
     * @param dataSet
     */
    private void setDataSet(DataSet dataSet) {
        // Each input's DataArray is stored as its toString text under the input's name, as a plain
        // value.
        HashMap<Input, DataArray> dataMap = dataSet.getData();
        for (Input input : dataMap.keySet()) {
            setInputData(input.getName(), dataMap.get(input).toString());
        }
    }

    /**
     * Set input data value for the input
     *
     * @param portName
     * @param value
     */
    public void setInputData(String portName, String value) {
        // Stored as a plain value, replacing any earlier value or reference for the port.
        data.put(portName, new Data(value, false));
    }

    /**
     * Set input data reference
     *
     * @param portName
     * @param value
     */
    public void setInputDataReference(String portName, String value) {
        // Stored as a reference, replacing any earlier value for the port.
        data.put(portName, new Data(value, true));
    }

    /*
     * Value of input
     */
    private class Data {

        private String val;
        private boolean reference;

        private Data(String val, boolean reference) {
            this.val = val;
            this.reference = reference;
        }

        public String getVal() {
            return val;
        }

        public boolean isReference() {
            return reference;
        }
    }
}
