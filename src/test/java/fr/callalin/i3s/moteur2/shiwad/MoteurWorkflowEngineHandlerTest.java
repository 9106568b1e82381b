/*
 * Tests MoteurWorkflowEngineHandler, which presents a MOTEUR workflow and its data set as a
 * TransferSignature together with its definition, image, authors, version, description and engine
 * name. sample loads the example workflow and attaches a DataSet read from the given file.
 * describe and inputs flatten signature ports into text, so one assertEquals checks names, types,
 * values and value types. outline and tree flatten a whole Workflow, so a definition written back
 * by the handler can be compared with the original by structure instead of bytes. The other tests
 * cover the value and reference setters, the fallbacks for a bare workflow, and the messages
 * printed for files that cannot be read.
 */
package fr.callalin.i3s.moteur2.shiwad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.iteration.Operator;
import fr.callalin.i3s.moteur2.iteration.OperatorNode;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WorkflowEdge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.shiwa.desktop.data.description.handler.TransferSignature;

public class MoteurWorkflowEngineHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Workflow sample(File data) throws Exception {
		Workflow workflow = new Workflow(new File("example/workflow.gwendia"), new Log());
		workflow.setDataSet(new DataSet(workflow, data, null));
		return workflow;
	}

	/**
	 * Gives "name:type=value/valueType", e.g. "names:String=[Ada,Alan,<eoa>/INLINE_STRING".
	 */
	private static String describe(TransferSignature.Port port) {
		return port.getName() + ":" + port.getType() + "=" + port.getValue() + "/" + port.getValueType();
	}

	/**
	 * Each port is followed by a space, so the expected strings end with one.
	 */
	private static String inputs(MoteurWorkflowEngineHandler handler) {
		StringBuilder sb = new StringBuilder();
		for (TransferSignature.Port port : handler.getSignature().getInputs())
			sb.append(describe(port)).append(" ");
		return sb.toString();
	}

	@Test
	public void describesAWorkflowWithItsData() throws Exception {
		Workflow workflow = sample(new File("example/input.xml"));
		MoteurWorkflowEngineHandler handler = new MoteurWorkflowEngineHandler(workflow);
		TransferSignature signature = handler.getSignature();
		assertEquals("Greetings", signature.getName());
		// the constant "marks" is left out
		assertEquals("names:String=[Ada,Alan,<eoa>/INLINE_STRING languages:String=[en,fr,<eoa>/INLINE_STRING ", inputs(handler));
		// Outputs carry neither a value nor a value type, and come in the order greetings, then
		// count.
		assertEquals("greetings:String=null/null", describe(signature.getOutputs().get(0)));
		assertEquals("count:Integer=null/null", describe(signature.getOutputs().get(1)));

		// The definition stream is written to a temporary file and parsed again, so the check is
		// that processors, ports, strategies and links survive the round trip.
		File definition = tmp.newFile();
		Files.write(definition.toPath(), handler.getWorkflowDefinition().readAllBytes());
		Workflow copy = new Workflow(definition, new Log());
		assertEquals(outline(workflow), outline(copy));

		byte[] png = handler.getDisplayImage().readAllBytes();
		// Only the four-byte PNG signature is checked, not the image itself.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		assertEquals("Example Author", handler.getAuthors().get(0).getName());
		assertEquals("1.0", handler.getImplementationVersion());
		assertTrue(handler.getDescription().startsWith("Greets every name"));
		// When the offered set contains "MOTEUR" that spelling is returned; an empty set gives
		// "Moteur" instead.
		assertEquals("MOTEUR", handler.getEngineName(new HashSet<String>(Arrays.asList("Taverna", "MOTEUR"))));
		assertEquals("Moteur", handler.getEngineName(Collections.<String>emptySet()));
	}

	/**
	 * Processors, their ports, strategy trees and the links, as text.
	 */
	private static String outline(Workflow workflow) {
		// Starts with the name followed by the input and output counts, concatenated with no
		// separator.
		StringBuilder sb = new StringBuilder(workflow.getName() + workflow.getInputs().size() + workflow.getOutputs().size());
		for (Processor p : workflow.getProcessors()) {
			// The class's simple name is included, so a processor read back as another kind
			// changes the outline. Input ports are compared through their toString, output ports
			// only by count.
			sb.append(" ").append(p.getClass().getSimpleName()).append(p.getName()).append(p.getInputPorts()).append(p.getOutputPorts().size());
			if (p.getStrategy() != null)
				sb.append(tree(p.getStrategy()));
		}
		for (WorkflowEdge e : workflow.getEdges())
			sb.append(" ").append(e.getSource().getName()).append(e.getSourcePort()).append(e.getDest().getName()).append(e.getDestPort());
		return sb.toString();
	}

	/**
	 * Leaves are printed with toString, and operators as name( then each child plus a space, then
	 * ). For example, an operator X over leaves a and b gives "X(a b )".
	 */
	private static String tree(OperatorNode node) {
		if (!node.isOperator())
			return node.toString();
		StringBuilder sb = new StringBuilder(((Operator) node).getName() + "(");
		for (OperatorNode child : node.getChildren())
			sb.append(tree(child)).append(" ");
		return sb.append(")").toString();
	}

	@Test
	public void keepsTheLastValueOrReferenceOfEachInput() throws Exception {
		MoteurWorkflowEngineHandler handler = new MoteurWorkflowEngineHandler(sample(null));
		// an incomplete data set gives no values
		assertEquals("names:String=null/null languages:String=null/null ", inputs(handler));
		// Each setter replaces whatever the port held before. setInputData sets the value type
		// INLINE_STRING, while setInputDataReference leaves it null, so the last call decides both
		// the value and its type.
		handler.setInputData("names", "[a");
		handler.setInputDataReference("languages", "[x");
		assertEquals("names:String=[a/INLINE_STRING languages:String=[x/null ", inputs(handler));
		handler.setInputDataReference("names", "[b");
		handler.setInputData("languages", "[y");
		assertEquals("names:String=[b/null languages:String=[y/INLINE_STRING ", inputs(handler));
	}

	@Test
	public void fallsBackWhenTheWorkflowSaysNothing() throws Exception {
		// The workflow has only a name and an empty interface, and no data file is given, which
		// drives every getter below onto its fallback.
		File bare = tmp.newFile();
		Files.writeString(bare.toPath(), "<workflow name=\"W\"><interface/></workflow>");
		MoteurWorkflowEngineHandler handler = new MoteurWorkflowEngineHandler(bare, null);
		assertNull(handler.getAuthors());
		assertEquals("There is no description of this workflow", handler.getDescription());
		assertEquals("0.1", handler.getImplementationVersion());
		// Points dotPath at a file that does not exist, so no image can be drawn and
		// getDisplayImage must give null. Preferences persist in the user's store after the run,
		// so the key is removed in finally.
		Preferences preferences = Preferences.userNodeForPackage(ClientPreferences.class);
		preferences.put("dotPath", new File(tmp.getRoot(), "no-dot").getPath());
		try {
			assertNull(handler.getDisplayImage());
		} finally {
			preferences.remove("dotPath");
		}
	}

	@Test
	public void reportsFilesItCannotRead() throws Exception {
		// The text is cut off inside the first tag, so parsing must fail.
		File bad = tmp.newFile();
		Files.writeString(bad.toPath(), "<workflow");
		// The data names a source "nobody", which the example workflow does not declare.
		File wrongSource = tmp.newFile();
		Files.writeString(wrongSource.toPath(), "<inputdata><source name=\"nobody\"/></inputdata>");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// Both a missing file and a malformed one must make the constructor throw IOException;
			// fail is reached only if nothing is thrown.
			for (File workflow : new File[] { new File(tmp.getRoot(), "missing"), bad }) {
				try {
					new MoteurWorkflowEngineHandler(workflow, null);
					fail(workflow.getName());
				} catch (IOException e) {
				}
			}
			// Bad input data is only reported, not thrown, so this constructor call must succeed.
			new MoteurWorkflowEngineHandler(new File("example/workflow.gwendia"), wrongSource);
		} finally {
			System.setOut(out);
		}
		// The three messages must appear in call order: the missing file, the syntax error, then
		// the unknown source, quoted by name.
		String[] lines = printed.toString().split("\n");
		assertTrue(lines[0], lines[0].startsWith("Cannot read workflow file: "));
		assertTrue(lines[1], lines[1].startsWith("Workflow syntax is not correct: "));
		assertTrue(lines[2], lines[2].startsWith("Input file's syntax is not correct: ") && lines[2].contains("\"nobody\""));
	}
}
