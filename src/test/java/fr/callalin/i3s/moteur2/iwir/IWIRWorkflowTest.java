/*
 * Checks the IWIR translation of small workflows. Each test writes a workflow description and
 * input data to temporary files, parses them, attaches the data set and renders the translated
 * tree as text. Assertions look for whole indented lines of that text, so the expected nesting
 * shows as leading spaces; the last test compares exception messages for workflows the translation
 * refuses.
 */
package fr.callalin.i3s.moteur2.iwir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.log.Log;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWIRWorkflowTest {
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so newFile never collides
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The first %s is the depth of P's port a and the second is the iteration strategy placed
	 * inside P; an empty string leaves P without a strategy.
	 */
	private static final String ONE_PROCESSOR = "<interface><source name=\"a\" type=\"integer\"/><source name=\"b\" type=\"string\"/>"
			+ "<sink name=\"R\" type=\"string\"/></interface><processors><processor name=\"P\">"
			+ "<in name=\"a\" type=\"integer\" depth=\"%s\"/><in name=\"b\" type=\"string\"/><out name=\"y\" type=\"string\"/>%s</processor></processors>"
			+ "<links><link from=\"a\" to=\"P:a\"/><link from=\"b\" to=\"P:b\"/><link from=\"P:y\" to=\"R\"/></links>";

	/**
	 * Source a gets one array of two integers and b one array of one string, so both have data
	 * nested one level deep.
	 */
	private static final String TWO_LISTS = "<source name=\"a\"><array><item>1</item><item>2</item></array></source>"
			+ "<source name=\"b\"><array><item>x</item></array></source>";

	private static String translate(File workflowFile, File dataFile) throws Exception {
		Workflow workflow = new Workflow(workflowFile, new Log());
		// The DataSet constructor never reads its log, so null works here.
		workflow.setDataSet(new DataSet(workflow, dataFile, null));
		return new IWIRWorkflow(workflow).get().toString();
	}

	/**
	 * Translates a processor P with inputs a (integer, of the given depth) and b, both iterated
	 * by <tt>strategy</tt>, on the given data.
	 */
	private String translate(String depth, String strategy, String data) throws Exception {
		return translate(String.format(ONE_PROCESSOR, depth, strategy), data);
	}

	private String translate(String workflow, String data) throws Exception {
		File workflowFile = tmp.newFile();
		// The workflow is named W, which is why the main block appears as W_main_block in the
		// expected lines.
		Files.writeString(workflowFile.toPath(), "<workflow name=\"W\">" + workflow + "</workflow>");
		File dataFile = tmp.newFile();
		Files.writeString(dataFile.toPath(), "<inputdata>" + data + "</inputdata>");
		return translate(workflowFile, dataFile);
	}

	private static void assertHas(String tree, String... lines) {
		// Each line must appear between two newlines, so it matches only a whole line with its
		// indentation, and the tree's first line can never match; the first test checks that line
		// with startsWith.
		for (String line : lines)
			assertTrue(line + " in\n" + tree, tree.contains("\n" + line + "\n"));
	}

	@Test
	public void translatesTheSampleFiles() throws Exception {
		// Relative paths, so the test must run from the project root where the example folder
		// lies.
		String tree = translate(new File("example/workflow.gwendia"), new File("example/input.xml"));
		assertTrue(tree.startsWith("iwir Greetings\nblockScope Greetings_main_block\n  in names : collection/string\n"));
		// a cross over a dot: the dot's Identity task hands its values to the cross wrappers
		assertHas(tree, "  parallelForEach greet:dot:0:0", "    loop language : collection/string",
				"    task Identity Iteration-Identity", "      out out_mark : string",
				"  link greet:dot:0:0/out_language -> greet:cross:0/language",
				"  parallelForEach greet:cross:0", "    loop name : collection/string", "    in mark : collection/string",
				"    parallelForEach greet:cross:1", "      in name : string",
				"      task greet greet-fr.callalin.i3s.moteur2.processor.Beanshell",
				"  link greet:cross:0/greeting -> count/all", "  out greetings : collection/collection/string",
				"  out count : integer");
	}

	@Test
	public void iteratesOverTheFirstPortWithoutStrategy() throws Exception {
		// Depth 0 and no strategy: the expected tree iterates P over a alone.
		String tree = translate("0", "", TWO_LISTS);
		assertHas(tree, "  parallelForEach P:1", "    loop a : collection/integer", "    out y : collection/string",
				"      in a : integer", "    link P:1/a -> P/a", "    link P/y -> P:1/y",
				"  link W_main_block/a -> P:1/a", "  link P:1/y -> W_main_block/R");
		// the other port is handed through whole
		assertHas(tree, "    in b : string", "    link P:1/b -> P/b", "  link W_main_block/b -> P:1/b");
	}

	@Test
	public void waitsForEverySourceOfAProcessor() throws Exception {
		// Shared tail of A and B, with one string in and one string out. Source a reaches P:u
		// directly but reaches P:v only through A and then B.
		String pass = "<in name=\"x\" type=\"string\"/><out name=\"y\" type=\"string\"/></processor>";
		String tree = translate("<interface><source name=\"a\" type=\"string\"/><sink name=\"R\" type=\"string\"/></interface><processors>"
				+ "<processor name=\"P\"><in name=\"u\" type=\"string\"/><in name=\"v\" type=\"string\"/><out name=\"w\" type=\"string\"/>"
				+ "<iterationstrategy><dot><port name=\"u\"/><port name=\"v\"/></dot></iterationstrategy></processor>"
				+ "<processor name=\"A\">" + pass + "<processor name=\"B\">" + pass + "</processors>"
				+ "<links><link from=\"a\" to=\"P:u\"/><link from=\"a\" to=\"A:x\"/><link from=\"A:y\" to=\"B:x\"/>"
				+ "<link from=\"B:y\" to=\"P:v\"/><link from=\"P:w\" to=\"R\"/></links>",
				"<source name=\"a\"><array><item>s</item></array></source>");
		assertHas(tree, "  link B:1/y -> P:dot:0/v", "  out R : collection/string");
		// Counts occurrences by splitting: one occurrence gives two pieces, so the count is 1 and
		// P is wrapped once rather than once per path from a.
		assertEquals(tree, 1, tree.split("parallelForEach P:dot:0\n").length - 1);
	}

	@Test
	public void dotAdvancesBothListsTogether() throws Exception {
		String tree = translate("0", "<iterationstrategy><dot><port name=\"a\"/><port name=\"b\"/></dot></iterationstrategy>", TWO_LISTS);
		assertHas(tree, "  parallelForEach P:dot:0", "    loop a : collection/integer", "    loop b : collection/string",
				"    out y : collection/string", "  out R : collection/string");
	}

	@Test
	public void crossNestsOneWrapperPerLevel() throws Exception {
		String cross = "<iterationstrategy><cross><port name=\"a\"/><port name=\"b\"/></cross></iterationstrategy>";
		String tree = translate("0", cross, TWO_LISTS);
		assertHas(tree, "  parallelForEach P:cross:0", "    in b : collection/string", "    loop a : collection/integer",
				"    parallelForEach P:cross:1", "      in a : integer", "      loop b : collection/string",
				"    link P:cross:0/b -> P:cross:1/b", "    out y : collection/collection/string",
				"  out R : collection/collection/string");
		// flat-cross keeps the first branch's level
		tree = translate("0", cross.replace("cross>", "flat-cross>"), TWO_LISTS);
		assertHas(tree, "    parallelForEach P:cross:1", "  out R : collection/string");
	}

	@Test
	public void chainsProcessorsAndConstants() throws Exception {
		// Constant c has a value attribute and so is scalar, while l has items and so is a list;
		// the expected lines show c typed file and l as a collection.
		String tree = translate("<interface><source name=\"a\" type=\"double\"/><constant name=\"c\" type=\"URI\" value=\"file:/x\"/>"
				+ "<constant name=\"l\" type=\"string\"><item>u</item><item>v</item></constant>"
				+ "<sink name=\"R\" type=\"double\"/><sink name=\"S\" type=\"URI\"/></interface><processors>"
				+ "<processor name=\"P\"><in name=\"x\" type=\"double\"/><out name=\"y\" type=\"double\"/></processor>"
				+ "<processor name=\"Q\"><in name=\"y\" type=\"double\" depth=\"1\"/><in name=\"c\" type=\"URI\"/><out name=\"z\" type=\"URI\"/>"
				+ "<iterationstrategy><dot><port name=\"y\"/><port name=\"c\"/></dot></iterationstrategy></processor></processors>"
				+ "<links><link from=\"a\" to=\"P:x\"/><link from=\"P:y\" to=\"Q:y\"/><link from=\"c\" to=\"Q:c\"/>"
				+ "<link from=\"P:y\" to=\"R\"/><link from=\"Q:z\" to=\"S\"/></links>",
				"<source name=\"a\"><array><item>1.5</item></array></source>");
		assertHas(tree, "  in c : file", "  in l : collection/string", "  parallelForEach P:1",
				"  task Q Q-fr.callalin.i3s.moteur2.processor.Processor", "    in y : collection/double",
				"  link P:1/y -> Q/y", "  link W_main_block/c -> Q/c", "  out R : collection/double", "  out S : file");
	}

	@Test
	public void refusesMissingDataAndInvalidDepths() throws Exception {
		String dot = "<iterationstrategy><dot><port name=\"a\"/><port name=\"b\"/></dot></iterationstrategy>";
		// Each case gives the depth of a, the strategy, the data and the expected message: b has
		// no data, a's port is deeper than its data, and a dot gets data nested two deep on a and
		// one deep on b.
		String[][] cases = {
				{ "0", "", "<source name=\"a\"><item>1</item></source>", "data depth for input \"b\" unknown (because no input data was specified)" },
				{ "2", "", TWO_LISTS, "port P:a has invalid depth 2 as it receives data with nesting level 1" },
				{ "0", dot, "<source name=\"a\"><array><array><item>1</item></array></array></source><source name=\"b\"><array><item>x</item></array></source>",
						"Dot iteration strategy of processor P receives incohrent nesting level data in different branches" } };
		for (String[] c : cases) {
			try {
				translate(c[0], c[1], c[2]);
				// Reached only when no exception was thrown; fail's AssertionError is not caught
				// below.
				fail(c[3]);
			} catch (IWIRWorkflow.InvalidWorkflowException e) {
				assertEquals(c[3], e.getMessage());
			}
		}
	}
}
