/*
 * Runs a workflow file and an input data file through six steps and prints what each step yields:
 * translation, bundling, the bundle library's view of the workflow, reopening a received bundle in
 * the workflow window, and writing then unpacking a pool input bundle. The arguments are the
 * workflow file, the input data file and any number of extra files to bundle, so at least two are
 * needed. Later steps reuse earlier results: the workflow parsed in step 1 feeds the handler of
 * step 3, and the pool bundle written in step 5 is unpacked in step 6.
 */
package fr.callalin.i3s.moteur2.example;

import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.gui.WorkflowFrame;
import fr.callalin.i3s.moteur2.iwir.IWIRWorkflow;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.shiwad.BundleCreator;
import fr.callalin.i3s.moteur2.shiwad.MoteurWorkflowEngineHandler;
import fr.dranevan.i3s.moteur2.shiwad.SHIWABundleOpener;
import fr.evverex.creatis.shiwapool.common.BundleHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.shiwa.desktop.data.description.SHIWABundle;
import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.core.WorkflowImplementation;
import org.shiwa.desktop.data.description.handler.TransferSignature;
import org.shiwa.desktop.data.description.resource.ReferableResource;
import org.shiwa.desktop.data.description.workflow.SHIWAProperty;
import org.shiwa.desktop.data.transfer.WorkflowController;
import org.shiwa.desktop.data.util.DataUtils;

/**
 * Runs every job of the module on a workflow file and an input data file (then any extra files
 * to bundle), doing the host program's part, and prints each result.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		File workflowFile = new File(args[0]);
		File inputFile = new File(args[1]);
		List<File> extraFiles = new ArrayList<File>();
		// Everything after the second argument is an extra file; with exactly two arguments
		// subList(2, 2) is empty.
		for (String extra : Arrays.asList(args).subList(2, args.length))
			extraFiles.add(new File(extra));

		System.out.println("== 1. IWIR translation");
		Workflow workflow = new Workflow(workflowFile, new Log());
		// The data set is attached before translating, as the translation reads the nesting level
		// of each source's data from it.
		workflow.setDataSet(new DataSet(workflow, inputFile, new Log()));
		System.out.println(new IWIRWorkflow(workflow).get());

		System.out.println("== 2. Bundle created from the files");
		File bundle = BundleCreator.getInstance().createBundle("moteur", workflowFile, inputFile, extraFiles);
		System.out.println(bundle);
		// The bundle's aggregated resource is cast to a workflow implementation; print then lists
		// its engine, ports and files.
		print((WorkflowImplementation) new SHIWABundle(bundle).getAggregatedResource());

		System.out.println("== 3. Workflow described to the bundle library");
		// The handler describes the parsed workflow; its signature's input ports are printed with
		// their values, its output ports with their types only.
		MoteurWorkflowEngineHandler handler = new MoteurWorkflowEngineHandler(workflow);
		TransferSignature signature = handler.getSignature();
		for (TransferSignature.Port port : signature.getInputs())
			System.out.println("input " + port.getName() + " : " + port.getType() + " = " + port.getValue());
		for (TransferSignature.Port port : signature.getOutputs())
			System.out.println("output " + port.getName() + " : " + port.getType());
		// Only the first author is printed, so the handler must report at least one.
		System.out.println("authors " + handler.getAuthors().get(0).getName() + "; version " + handler.getImplementationVersion()
				+ "; description " + handler.getDescription());

		System.out.println("== 4. Received bundle opened in the workflow window");
		// The host's part: bundle the handler's description with its data, as BundleCreator does.
		WorkflowController controller = new WorkflowController(handler);
		WorkflowImplementation implementation = controller.getWorkflowImplementation();
		// The configurations are added beside the implementation so the bundle written below
		// carries data as well as the description.
		implementation.getAggregatedResources().addAll(controller.getConfigurations());
		File received = File.createTempFile("received-", ".zip");
		DataUtils.bundle(received, implementation);
		WorkflowFrame frame = new WorkflowFrame();
		frame.setVisible(true);
		SHIWABundleOpener opener = new SHIWABundleOpener(frame);
		// The loop below reads the workflow and data set that the opener leaves in the frame.
		opener.acceptBundleFile(received);
		System.out.println("window title: " + frame.getTitle());
		for (Input input : frame.getWorkflow().getInputs())
			System.out.println("loaded " + input.getName() + " = " + frame.getWorkflow().getDataSet().getData().get(input));
		opener.dispose();
		frame.dispose();

		System.out.println("== 5. Pool input bundle");
		File pool = File.createTempFile("pool-", ".zip");
		// The pool input bundle is written to the temp file's path and carries two properties, DN
		// and queue; the DN is read back in step 6.
		BundleHelpers.createGwendiaInputBundle(workflowFile, inputFile, pool.getPath(),
				Arrays.asList(new SHIWAProperty("DN", "/O=example/CN=user"), new SHIWAProperty("queue", "long")));
		System.out.println(pool);

		System.out.println("== 6. Pool bundle unpacked");
		SHIWABundle poolBundle = new SHIWABundle(pool);
		File dir = Files.createTempDirectory("pool-").toFile();
		File settings = new File(dir, "settings.conf");
		// The settings file is written from the bundle into the fresh temp directory, then printed
		// whole.
		BundleHelpers.create_wrkflwExec_settings(settings.getPath(), poolBundle);
		System.out.println("DN: " + BundleHelpers.getUserDN(poolBundle));
		System.out.print("settings: " + Files.readString(settings.toPath()));
		System.out.println("workflow file: " + BundleHelpers.getWorkflowFilename(dir, poolBundle));
		System.out.println("input file: " + BundleHelpers.getInputFilename(dir, poolBundle));
		System.out.println("in " + dir + ": " + Arrays.toString(dir.list()));
		// Exits explicitly, since the frame shown in step 4 started Swing's event thread, which
		// can keep the JVM running after main returns.
		System.exit(0);
	}

	/**
	 * Prints the engine and language of an implementation, then one line per signature port and
	 * per bundled file; a missing display image prints as none.
	 */
	private static void print(WorkflowImplementation implementation) {
		System.out.println("engine " + implementation.getEngine() + " " + implementation.getEngineVersion() + ", language "
				+ implementation.getLanguage());
		for (ReferableResource port : implementation.getSignature().getPorts())
			System.out.println("port " + port.getTitle() + " " + port.getResourceType() + " " + port.getDataType());
		System.out.println("definition " + implementation.getDefinition().getFilename() + ", picture "
				+ (implementation.getDisplayImage() == null ? "none" : implementation.getDisplayImage().getFilename()));
		for (BundleFile file : implementation.getBundleFiles())
			System.out.println("file " + file.getFilename() + " " + file.getType());
	}
}
