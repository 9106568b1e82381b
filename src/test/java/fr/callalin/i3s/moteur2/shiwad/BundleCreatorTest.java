/*
 * Checks BundleCreator.createBundle end to end. The first test builds a zip from the example
 * gwendia workflow and its input file, reopens it through SHIWABundle and WorkflowController, and
 * compares the engine, definition, image, ports, domain, application and bundled files. The second
 * test swaps System.out for a buffer. It checks that createBundle returns null for another engine,
 * a missing input file or a missing workflow file, that each refusal is printed, and that a null
 * input still gives a bundle with no bundle files.
 */
package fr.callalin.i3s.moteur2.shiwad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;
import org.shiwa.desktop.data.description.SHIWABundle;
import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.core.WorkflowImplementation;
import org.shiwa.desktop.data.description.resource.ReferableResource;
import org.shiwa.desktop.data.transfer.WorkflowController;

public class BundleCreatorTest {
	/**
	 * Both paths are relative, so the tests find example/ only when run from the project root.
	 */
	private static final File WORKFLOW = new File("example/workflow.gwendia");
	private static final File INPUT = new File("example/input.xml");

	@Test
	public void bundlesTheFilesOfAWorkflow() throws Exception {
		File zip = BundleCreator.getInstance().createBundle("MOTEUR", WORKFLOW, INPUT, Arrays.asList(WORKFLOW));
		WorkflowController bundle = new WorkflowController(new SHIWABundle(zip));
		WorkflowImplementation implementation = bundle.getWorkflowImplementation();
		// Engine, language and engine version are joined with spaces so that one assertion checks
		// all three.
		assertEquals("MOTEUR gwendia 0.1", implementation.getEngine() + " " + implementation.getLanguage() + " " + implementation.getEngineVersion());
		assertEquals("workflow.gwendia", implementation.getDefinition().getFilename());
		// ISO-8859-1 maps every byte to one char, so decoding cannot fail whatever the file's
		// encoding, and the ASCII link element can still be found.
		assertTrue(new String(implementation.getDefinition().getBytes(), "ISO-8859-1").contains("<link from=\"greet:greeting\" to=\"count:all\"/>"));
		// No image is passed in, yet the bundle must hold workflow.png, so createBundle adds a
		// display image itself.
		assertEquals("workflow.png", implementation.getDisplayImage().getFilename());
		StringBuilder ports = new StringBuilder();
		// Title and resource type are appended with no separator, e.g. "names" and INPORT give
		// "namesINPORT". The expected string therefore also fixes the port order: both inputs,
		// then both outputs.
		for (ReferableResource port : implementation.getSignature().getPorts())
			ports.append(port.getTitle()).append(port.getResourceType()).append(" ");
		assertEquals("namesINPORT languagesINPORT greetingsOUTPORT countOUTPORT ", ports.toString());
		assertEquals("New domain", bundle.getAbstractWorkflow().getDomain().getName());
		assertEquals("Demonstration", bundle.getAbstractWorkflow().getApplication().getName());
		assertEquals("Demonstration", implementation.getSignature().getTasktype().getName());
		StringBuilder files = new StringBuilder();
		for (BundleFile file : implementation.getBundleFiles())
			files.append(file.getFilename()).append(file.getType()).append(" ");
		assertEquals("input.xmlINPUT_FILE workflow.gwendiaBUNDLE_FILE ", files.toString());
		// the files' handler sets no values
		assertTrue(bundle.getConfigurations().get(0).getResources().isEmpty());
	}

	@Test
	public void refusesOtherEnginesAndMissingInputs() throws Exception {
		// The PrintStream flushes on every println, so everything createBundle prints is in the
		// buffer; the finally block restores the real stream even when an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// Lower-case "moteur" is accepted in the calls below, so here only the engine name
			// itself, not its case, causes the null.
			assertNull(BundleCreator.getInstance().createBundle("taverna", WORKFLOW, INPUT, null));
			assertNull(BundleCreator.getInstance().createBundle("moteur", WORKFLOW, new File("example/missing.xml"), null));
			assertNull(BundleCreator.getInstance().createBundle("moteur", new File("example/missing.gwendia"), INPUT, null));
			File bare = BundleCreator.getInstance().createBundle("moteur", WORKFLOW, null, null);
			assertNotNull(bare);
			assertTrue(((WorkflowImplementation) new SHIWABundle(bare).getAggregatedResource()).getBundleFiles().isEmpty());
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// The Taverna refusal is the first call, so its message must open the captured text.
		assertTrue(text, text.startsWith("Bundle file creation failed: "));
		assertTrue(text, text.contains("Input file's syntax is not correct: "));
		assertTrue(text, text.contains("Bundle file creation failed: example/missing.xml"));
		assertTrue(text, text.contains("Validation Error(s):\ndescription\n"));
		assertTrue(text, text.contains("Bundle file creation failed: " + new File("example/missing.gwendia").getAbsolutePath()));
	}
}
