/*
 * Tests SHIWABundleOpener, which loads a received bundle into a WorkflowFrame. workflow() writes a
 * workflow with string, integer and double sources whose data nests arrays to depth two. bundle()
 * turns a MoteurWorkflowEngineHandler into a zip through WorkflowController and DataUtils.
 * accept() opens a file while a Swing Timer closes any message dialog and records its text. The
 * first test checks the loaded title and data and that the opener is registered with BundleMonitor
 * until dispose. The second test checks that refused files show a message and leave the frame
 * without a workflow.
 */
package fr.dranevan.i3s.moteur2.shiwad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.gui.WorkflowFrame;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.shiwad.MoteurWorkflowEngineHandler;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.shiwa.desktop.data.description.core.WorkflowImplementation;
import org.shiwa.desktop.data.transfer.WorkflowController;
import org.shiwa.desktop.data.util.DataUtils;
import org.shiwa.desktop.data.util.monitors.BundleMonitor;

public class SHIWABundleOpenerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Workflow workflow() throws Exception {
		File file = tmp.newFile();
		// The three sources differ in type, and their data grows in depth: s is a flat list, a is
		// a list of arrays, and aa is an array of arrays. This exercises how nesting survives
		// bundling.
		Files.writeString(file.toPath(), "<workflow name=\"Received\"><interface><source name=\"s\" type=\"string\"/>"
				+ "<source name=\"a\" type=\"integer\"/><source name=\"aa\" type=\"double\"/></interface></workflow>");
		File data = tmp.newFile();
		Files.writeString(data.toPath(), "<inputdata><source name=\"s\"><item>x</item><item>y</item></source>"
				+ "<source name=\"a\"><array><item>1</item></array><array><item>2</item><item>3</item></array></source>"
				+ "<source name=\"aa\"><array><array><item>1.5</item></array><array><item>2.5</item></array></array></source></inputdata>");
		Workflow workflow = new Workflow(file, new Log());
		workflow.setDataSet(new DataSet(workflow, data, null));
		return workflow;
	}

	/**
	 * Bundles what the handler describes, with its data configuration, as the bundle creator does.
	 */
	private File bundle(MoteurWorkflowEngineHandler handler) throws Exception {
		WorkflowController controller = new WorkflowController(handler);
		WorkflowImplementation implementation = controller.getWorkflowImplementation();
		implementation.getAggregatedResources().addAll(controller.getConfigurations());
		File zip = tmp.newFile();
		DataUtils.bundle(zip, implementation);
		return zip;
	}

	/**
	 * Opens the file, closing the message dialog it shows, if any, and gives that message.
	 */
	private static String accept(SHIWABundleOpener opener, File file) {
		// A one-element array lets the lambda store the message, since it cannot assign to a
		// local. It stays null when no dialog appears, which the successful open expects.
		final String[] message = new String[1];
		// The Timer fires every 50 ms on the event dispatch thread, so it can close a dialog that
		// keeps acceptBundleFile from returning.
		Timer closer = new Timer(50, e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isVisible()) {
					// The dialog's first content component is taken to be the JOptionPane, and its
					// message is read before the window is disposed.
					message[0] = ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage().toString();
					window.dispose();
				}
			}
		});
		closer.start();
		opener.acceptBundleFile(file);
		closer.stop();
		return message[0];
	}

	@Test
	public void opensAReceivedBundleInTheWindow() throws Exception {
		Workflow sent = workflow();
		WorkflowFrame frame = new WorkflowFrame();
		SHIWABundleOpener opener = new SHIWABundleOpener(frame);
		assertNull(accept(opener, bundle(new MoteurWorkflowEngineHandler(sent))));
		assertEquals("Received", frame.getTitle());
		Workflow loaded = frame.getWorkflow();
		// Inputs are matched by index, so the load must keep the sent order, and each input's data
		// must render the same.
		for (int i = 0; i < 3; i++) {
			Input input = loaded.getInputs().get(i);
			assertEquals(sent.getDataSet().getData().get(sent.getInputs().get(i)).toString(), loaded.getDataSet().getData().get(input).toString());
		}
		// The depth-two double data is also pinned to an explicit string, so a loss of nesting
		// cannot pass just because sent and loaded data render alike.
		assertEquals("[1.5,<eoa>,2.5,<eoa>,<eoa>", loaded.getDataSet().getData().get(loaded.getInputs().get(2)).toString());
		// The opener registers itself on construction, and dispose must remove it. The empty check
		// also requires that no listener is left over from other tests.
		assertTrue(BundleMonitor.getListeners().contains(opener));
		opener.dispose();
		assertTrue(BundleMonitor.getListeners().isEmpty());
		frame.dispose();
	}

	@Test
	public void refusesBundlesOfOtherEnginesAndOtherFiles() throws Exception {
		WorkflowFrame frame = new WorkflowFrame();
		SHIWABundleOpener opener = new SHIWABundleOpener(frame);
		// An anonymous subclass reports "Taverna", so the bundle claims another engine while
		// holding a valid MOTEUR workflow.
		File other = bundle(new MoteurWorkflowEngineHandler(workflow()) {
			@Override
			public String getEngineName(Set<String> set) {
				return "Taverna";
			}
		});
		assertEquals("This workflow of this workflow is not implemented with MOTEUR!", accept(opener, other));
		File notABundle = tmp.newFile();
		Files.writeString(notABundle.toPath(), "not a zip");
		// A plain text file is not a zip, and its message must start with "Not a bundle".
		assertTrue(accept(opener, notABundle).startsWith("Not a bundle"));
		// After both refusals no workflow is loaded and the frame keeps its default title.
		assertNull(frame.getWorkflow());
		assertEquals("Workflow", frame.getTitle());
		frame.dispose();
	}
}
