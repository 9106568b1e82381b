/*
 * Builds a SHIWA workflow bundle zip from a MOTEUR workflow description, an optional input file
 * and extra files, through one lazily created shared instance. createBundle wraps a
 * MoteurWorkflowEngineHandler in a WorkflowController. It copies the controller's configurations
 * and an abstract workflow, labelled with a fixed domain, application and task type, into the
 * implementation, attaches the files, validates the result and writes the zip to the temporary
 * directory. IOExceptions are printed rather than thrown, so callers must check the returned file
 * for null.
 */
package fr.callalin.i3s.moteur2.shiwad;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.shiwa.desktop.data.description.ValidationError;
import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.core.AbstractWorkflow;
import org.shiwa.desktop.data.description.core.Configuration;
import org.shiwa.desktop.data.description.core.WorkflowImplementation;
import org.shiwa.desktop.data.description.resource.AggregatedResource;
import org.shiwa.desktop.data.description.workflow.Application;
import org.shiwa.desktop.data.description.workflow.Domain;
import org.shiwa.desktop.data.description.workflow.Tasktype;
import org.shiwa.desktop.data.transfer.WorkflowController;
import org.shiwa.desktop.data.transfer.WorkflowEngineHandler;
import org.shiwa.desktop.data.util.DataUtils;

/**
 * This class creates new SHIWA WorkflowBundle.
 */
public class BundleCreator {

	private static BundleCreator instance;

	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private BundleCreator() {
	}

	public static BundleCreator getInstance() {
		if (instance == null) {
			instance = new BundleCreator();
		}
		return instance;
	}

	public File createBundle(String wfEngine, File wfDescription, File wfInput,	List<File> bundleFiles) {
		WorkflowEngineHandler wfHandler = null;
		File bundleZipFile = null;
		try {
			// The engine name is compared ignoring case, so "MOTEUR" and "Moteur" both select the
			// MOTEUR handler; its constructor parses both files and throws an IOException for an
			// unreadable or malformed workflow.
			if (wfEngine.equalsIgnoreCase("moteur")) {
				wfHandler = new MoteurWorkflowEngineHandler(wfDescription, wfInput);
			}
			WorkflowController workflowController = new WorkflowController(wfHandler);
			WorkflowImplementation wfImplementation = workflowController.getWorkflowImplementation();
			List<Configuration> configurationList = workflowController.getConfigurations();
			// Each Configuration is an AggregatedResource, so configurations are stored alongside
			// the other resources of the implementation.
			for (AggregatedResource aggregatedResource : configurationList) {
				wfImplementation.getAggregatedResources().add(aggregatedResource);
			}
			AbstractWorkflow abstWorkflow = workflowController.getAbstractWorkflow();
			// A fresh AbstractWorkflow stands in when the controller has none, so the domain and
			// application below can always be set.
			if (abstWorkflow == null) {
				abstWorkflow = new AbstractWorkflow();
			}
			abstWorkflow.setDomain(new Domain("New domain"));
			abstWorkflow.setApplication(new Application("Demonstration"));
			wfImplementation.getAggregatedResources().add(abstWorkflow);
			wfImplementation.getSignature().setTasktype(new Tasktype("Demonstration"));
			if (wfInput != null) {
				BundleFile bundleFile = new BundleFile(
						new FileInputStream(wfInput), wfInput.getName());
				bundleFile.setType(BundleFile.FileType.INPUT_FILE);
				wfImplementation.getBundleFiles().add(bundleFile);
			}
			if (bundleFiles != null) {
				for (File file : bundleFiles) {
					BundleFile bundleFile = new BundleFile(
							new FileInputStream(file), file.getName());
					bundleFile.setType(BundleFile.FileType.BUNDLE_FILE);
					wfImplementation.getBundleFiles().add(bundleFile);
				}
			}

			// Check the WorkflowImplementation for errors
			Set<ValidationError> validationErrorSet = DataUtils.validate(wfImplementation);
			// Only the names of the failing fields are printed; the bundle is still written when
			// validation reports errors.
			if (validationErrorSet.size() > 0) {
				StringBuilder sb = new StringBuilder("Validation Error(s):\n");
				for (ValidationError ve : validationErrorSet) {
					sb.append(ve.getField()).append("\n");
				}
				System.out.println(sb.toString());
			}

			// Save the bundle to a temporary zip file
			bundleZipFile = File.createTempFile("bundle-", ".zip", new File(System.getProperty("java.io.tmpdir")));
			DataUtils.bundle(bundleZipFile, wfImplementation);
		} catch (IOException ex) {
			System.out.println("Bundle file creation failed: " + ex.getMessage());
		}

		// Null when an IOException occurred before the temporary zip file was created.
		return bundleZipFile;
	}
}
