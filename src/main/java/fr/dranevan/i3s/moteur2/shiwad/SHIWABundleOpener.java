/*
 * Receives a SHIWA bundle file and opens it in the MOTEUR editor window. acceptBundleFile rejects
 * bundles whose engine is not MOTEUR and writes the gwendia definition to a temporary file. It
 * turns the bundle's data configuration values into a MOTEUR XML input document through
 * convertDataSetToString and formatToMoteurSyntax, and saveToFile writes that document out. The
 * parent WorkflowFrame then loads the workflow file followed by the input file. The workflowFile
 * and inputFile fields carry the produced files to that final loading step, and errors are shown
 * in a dialog on the parent window.
 */
package fr.dranevan.i3s.moteur2.shiwad;

import fr.callalin.i3s.moteur2.gui.WorkflowFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.shiwa.desktop.data.description.SHIWABundle;
import org.shiwa.desktop.data.description.core.Configuration;
import org.shiwa.desktop.data.description.core.WorkflowImplementation;
import org.shiwa.desktop.data.description.resource.ConfigurationResource;
import org.shiwa.desktop.data.description.resource.ReferableResource;
import org.shiwa.desktop.data.transfer.WorkflowController;
import org.shiwa.desktop.data.util.exception.SHIWADesktopIOException;
import org.shiwa.desktop.data.util.monitors.BundleMonitor;
import org.shiwa.desktop.gui.util.listener.DefaultBundleReceivedListener;

public class SHIWABundleOpener extends DefaultBundleReceivedListener {

	private WorkflowFrame parent;
	private File workflowFile;
	private File inputFile;

	public SHIWABundleOpener(WorkflowFrame parent) {
		this.parent = parent;
		workflowFile = null;
		inputFile = null;
	}

	/**
	 * Walks every data configuration, every input port of the signature and every configuration
	 * resource, and appends one source element for each resource whose referenced resource id
	 * matches the port id; the result is an empty string when nothing matches.
	 */
	private String convertDataSetToString(
			WorkflowController workflowController) {
		StringBuilder inputDataSet = new StringBuilder();
		WorkflowImplementation workflowImplementation = workflowController
				.getWorkflowImplementation();
		for (Iterator<Configuration> config = workflowController
				.getConfigurations().iterator(); config.hasNext();) {
			Configuration configuration = config.next();
			if (configuration.getType() ==
					Configuration.ConfigType.DATA_CONFIGURATION) {
				for (Iterator<ReferableResource> refResIter = workflowImplementation
						.getSignature().getPorts().iterator(); refResIter
						.hasNext();) {
					ReferableResource r = refResIter.next();
					if (r.getResourceType() ==
							ReferableResource.ResourceType.INPORT) {
						for (Iterator<ConfigurationResource> configResIter = configuration
								.getResources().iterator(); configResIter
								.hasNext();) {
							ConfigurationResource pr = configResIter.next();
							if (r.getId().equals(
									pr.getReferableResource().getId())) {
								String inputItem = formatToMoteurSyntax(
										r.getTitle(), getDataType(r.getDataType()),
										pr.getValue());
								inputDataSet.append(inputItem);
							}
						}
					}
				}
			}
		}
		return inputDataSet.toString();
	}

	/**
	 * The value is split on commas and scanned from the end; each item containing "<eoa>" closes
	 * an array, and the first item loses its first character. Example: "xa,b,<eoa>" builds the
	 * list </array>, b, a, then one pending <array> from nested, and the reversed output is
	 * <array>, <item>a</item>, <item>b</item>, </array>.
	 */
	private String formatToMoteurSyntax(String portName, String dataType, String inputData) {
		StringBuilder moteurString = new StringBuilder();
		String[] items = inputData.split(",");
		int length = items.length;
		List<String> convertedString = new ArrayList<String>();
		int nested = 0;
		for (int i = length - 1; i >= 0; i--) {
			if (items[i].contains("<eoa>")) {
				nested++;
				// An end marker directly followed by a plain item starts a new sibling array, so
				// that array is opened here instead of counting toward the leading opening tags.
				if ((i < (length - 1)) && (!items[i + 1].contains("<eoa>"))) {
					nested--;
					convertedString.add("<array>");
				}
				convertedString.add("</array>");
			} else if (i == 0) {
				convertedString.add("<item>" + items[i].substring(1).trim() + "</item>");
			} else {
				convertedString.add("<item>" + items[i].trim() + "</item>");
			}
		}

		// Arrays still open when the scan reaches the start get their opening tags at the end of
		// the list, which is printed first.
		for (int i = 0; i < nested; i++) {
			convertedString.add("<array>");
		}
		int size = convertedString.size();
		moteurString.append("\t<source name=\"").append(portName).append("\" type=\"").append(dataType).append("\">\n");
		for (int i = size - 1; i >= 0; i--) {
			moteurString.append("\t\t").append(convertedString.get(i)).append("\n");
		}
		moteurString.append("\t</source>\n");
		return moteurString.toString();
	}

	/**
	 * A write error is shown to the user and leaves inputFile null, so no partial file is loaded.
	 */
	private File saveToFile(String inputDataString) {
		try {
			inputFile = File.createTempFile("input-", ".xml", new File(System.getProperty("java.io.tmpdir")));
			// The writer is closed by try-with-resources before the file is returned or loaded.
			try (FileWriter writer = new FileWriter(inputFile)) {
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<inputdata>\n");
				writer.write(inputDataString);
				writer.write("</inputdata>\n");
			}
		} catch (IOException e) {
			inputFile = null;
			JOptionPane.showMessageDialog(parent, e.getMessage(), "Open bundle failed", JOptionPane.ERROR_MESSAGE);
		}
		return inputFile;
	}

	/**
	 * Maps a type name by its suffix, so a name ending in "int" gives "Integer"; unrecognised
	 * types give an empty string.
	 */
	private String getDataType(String w3String) {
		if (w3String.endsWith("double")) {
			return "Double";
		} else if (w3String.endsWith("int")) {
			return "Integer";
		} else if (w3String.endsWith("string")) {
			return "String";
		} else if (w3String.endsWith("uri")) {
			return "URI";
		} else {
			return "";
		}
	}

	@Override
	public void dispose() {
		BundleMonitor.clearListners();
	}

	@Override
	public void acceptBundleFile(File file) {
		try {
			WorkflowController workflowController = new WorkflowController(new SHIWABundle(file));
			// The early return skips the load step at the end, so a non-MOTEUR bundle opens
			// nothing.
			if (!(workflowController.getWorkflowImplementation().getEngine().equalsIgnoreCase("moteur"))) {
				JOptionPane.showMessageDialog(parent, "This workflow of this workflow is not implemented with MOTEUR!", "Open bundle failed", JOptionPane.ERROR_MESSAGE);
				return;
			}
			WorkflowImplementation workflowImplementation = workflowController.getWorkflowImplementation();
			workflowFile = File.createTempFile("workflow-", ".gwendia", new File(System.getProperty("java.io.tmpdir")));
			try (FileOutputStream workflowOutStream = new FileOutputStream(workflowFile)) {
				// getBytes uses the platform default charset.
				workflowOutStream.write(workflowImplementation.getDefinition().getBytes());
			}
			String inputDataString = convertDataSetToString(workflowController);
			// The result is read back through the inputFile field that saveToFile sets.
			saveToFile(inputDataString);
		} catch (SHIWADesktopIOException ex) {
			JOptionPane.showMessageDialog(parent, ex.getMessage(), "Open bundle failed", JOptionPane.ERROR_MESSAGE);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(parent, ex.getMessage(), "Open bundle failed", JOptionPane.ERROR_MESSAGE);
		}

		// The workflow is loaded before its input data file.
		if (workflowFile != null) {
			parent.load(workflowFile);
		}
		if (inputFile != null) {
			parent.loadDataFile(inputFile);
		}
	}
}
