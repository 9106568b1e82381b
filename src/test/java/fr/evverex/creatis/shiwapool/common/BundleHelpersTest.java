/*
 * Tests BundleHelpers. createGwendiaInputBundle writes a bundle of the example workflow and input
 * with given properties. getUserDN, create_wrkflwExec_settings, getWorkflowFilename and
 * getInputFilename read it back, and the last two also write the files into a directory. bundle()
 * and settings() wrap those calls, and input() makes an in-memory INPUT_FILE whose content is its
 * own name, so each written file shows which entry it came from. The second test covers absent
 * properties and names whose path would leave the target directory.
 */
package fr.evverex.creatis.shiwapool.common;

import static org.junit.Assert.*;
import static org.shiwa.desktop.data.description.bundle.BundleFile.FileType.INPUT_FILE;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.shiwa.desktop.data.description.SHIWABundle;
import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.core.*;
import org.shiwa.desktop.data.description.workflow.SHIWAProperty;
import org.shiwa.desktop.data.util.DataUtils;

public class BundleHelpersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SHIWABundle bundle(List<SHIWAProperty> properties) throws Exception {
		File zip = tmp.newFile();
		BundleHelpers.createGwendiaInputBundle(new File("example/workflow.gwendia"), new File("example/input.xml"), zip.getPath(), properties);
		return new SHIWABundle(zip);
	}

	/**
	 * The settings file is written `calls` times to the same path. With two calls the expected
	 * text holds "q=long" twice, so each call appends, and DN properties are left out.
	 */
	private String settings(SHIWABundle b, int calls) throws Exception {
		String f = tmp.newFolder() + "/s";
		for (int i = 0; i < calls; i++)
			BundleHelpers.create_wrkflwExec_settings(f, b);
		return read(f);
	}

	private static BundleFile input(String name) throws IOException {
		BundleFile f = new BundleFile(new ByteArrayInputStream(name.getBytes()), name);
		f.setType(INPUT_FILE);
		return f;
	}

	private static String read(Object path) throws IOException {
		return Files.readString(Path.of(path.toString()));
	}

	@Test
	public void bundlesTheSampleFilesAndReadsThemBack() throws Exception {
		SHIWABundle b = bundle(List.of(new SHIWAProperty("DN", "/O=grid/CN=someone"), new SHIWAProperty("q", "long"), new SHIWAProperty("DN", "/CN=x")));
		var w = (WorkflowImplementation) b.getAggregatedResource();
		String wf = read("example/workflow.gwendia"), in = read("example/input.xml");
		assertEquals("MOTEUR 2 gwendia workflow.gwendia", w.getEngine() + " " + w.getEngineVersion() + " " + w.getLanguage() + " " + w.getDefinition().getFilename());
		assertEquals(wf, new String(w.getDefinition().getBytes()));
		assertEquals(INPUT_FILE, w.getBundleFiles().get(0).getType());
		// The only aggregated resource is an ENVIRONMENT_CONFIGURATION. Its resource refers to the
		// port titled InputPort_1 and holds the input path exactly as passed.
		assertEquals(1, w.getAggregatedResources().size());
		var c = (Configuration) w.getAggregatedResources().get(0);
		var r = c.getResources().get(0);
		assertEquals("ENVIRONMENT_CONFIGURATION InputPort_1 example/input.xml", c.getType() + " " + r.getReferableResource().getTitle() + " " + r.getValue());
		assertEquals("Created by the SHIWA Pool client", w.getDescription());
		assertEquals("[DN=/O=grid/CN=someone, q=long, DN=/CN=x]", w.getProperties().stream().map(p -> p.getTitle() + "=" + p.getValue()).toList().toString());
		assertEquals("/O=grid/CN=someone", BundleHelpers.getUserDN(b));
		// %n is the platform line separator, so the settings lines must use it too.
		assertEquals(String.format("q=long%nq=long%n"), settings(b, 2));
		File dir = tmp.newFolder();
		assertEquals("workflow.gwendia", BundleHelpers.getWorkflowFilename(dir, b));
		assertEquals("input.xml", BundleHelpers.getInputFilename(dir, b));
		assertEquals(wf + in, read(dir + "/workflow.gwendia") + read(dir + "/input.xml"));
	}

	@Test
	public void appliesTheRulesAndRefusesNamesLeavingDir() throws Exception {
		// A null list and an empty list must both give no DN and an empty, but existing, settings
		// file.
		for (List<SHIWAProperty> none : Arrays.asList(null, List.<SHIWAProperty>of())) {
			SHIWABundle b = bundle(none);
			assertNull(BundleHelpers.getUserDN(b));
			assertEquals("", settings(b, 1));
		}
		File zip = tmp.newFile(), dir = tmp.newFolder(), out = tmp.newFile();
		// The definition is an INPUT_FILE named "../x.gwendia" and the bundle has no bundle files,
		// so getInputFilename has nothing to return.
		DataUtils.bundle(zip, new WorkflowImplementation("MOTEUR", "2", "gwendia", input("../x.gwendia"), null));
		SHIWABundle b = new SHIWABundle(zip);
		assertNull(BundleHelpers.getInputFilename(dir, b));
		List<BundleFile> files = b.getAggregatedResource().getBundleFiles();
		files.addAll(List.of(input("a/b.xml"), input("c.xml")));
		// Both inputs are written, but the name returned is c.xml, the later of the two.
		assertEquals("c.xml", BundleHelpers.getInputFilename(dir, b));
		// "a/b.xml" is written as dir/b.xml, so folder parts of an entry name are dropped.
		assertEquals("a/b.xmlc.xml", read(dir + "/b.xml") + read(dir + "/c.xml"));
		// a link from dir to a file outside
		Files.createSymbolicLink(new File(dir, "link").toPath(), out.toPath());
		// Listings of the temporary root and of dir are taken now, so each refused name below must
		// leave both unchanged and out still empty.
		Set<String> root = Set.of(tmp.getRoot().list()), inDir = Set.of(dir.list());
		// "in/.." and "sub/." resolve to dir itself or above it, "link" would write through the
		// link to out, and "../x.gwendia" goes to the parent. The last is checked through
		// getWorkflowFilename, since the definition already has that name.
		for (String name : new String[] { "../x.gwendia", "in/..", "sub/.", "link" }) {
			files.set(1, input(name));
			try {
				// fail runs only when no IOException is thrown, and its message is then the name
				// that was accepted.
				fail(name.endsWith("gwendia") ? BundleHelpers.getWorkflowFilename(dir, b) : BundleHelpers.getInputFilename(dir, b));
			} catch (IOException e) {
			}
			assertEquals(root, Set.of(tmp.getRoot().list()));
			assertEquals(inDir, Set.of(dir.list()));
			assertEquals("", read(out));
		}
	}
}
