/*
 * Builds a SHIWA bundle that pairs a gwendia workflow file with one input file, and reads such
 * bundles back by pulling out the user DN property, appending the other properties to a settings
 * file, and writing the workflow definition and input files into a directory. Creation goes
 * through an anonymous WorkflowEngineHandler that a WorkflowController turns into a
 * WorkflowImplementation, which is then configured and written out by DataUtils.bundle. The
 * reading methods cast the bundle's aggregated resource to WorkflowImplementation where they need
 * its definition or properties. Every file written during extraction is placed through
 * resolveInDirectory, so a bundle file name cannot point outside the target directory.
 */
package fr.evverex.creatis.shiwapool.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.shiwa.desktop.data.description.SHIWABundle;
import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.core.Configuration;
import org.shiwa.desktop.data.description.core.WorkflowImplementation;
import org.shiwa.desktop.data.description.handler.TransferSignature;
import org.shiwa.desktop.data.description.resource.ConfigurationResource;
import org.shiwa.desktop.data.description.workflow.SHIWAProperty;
import org.shiwa.desktop.data.transfer.WorkflowController;
import org.shiwa.desktop.data.transfer.WorkflowEngineHandler;
import org.shiwa.desktop.data.util.DataUtils;
import org.shiwa.desktop.data.util.exception.SHIWADesktopIOException;

public class BundleHelpers
{
    private static final Logger logger = Logger.getLogger(BundleHelpers.class.getName());

    /**
     * Writes the bundle to path; properties may be null or empty, in which case none are added.
     */
    public static void createGwendiaInputBundle(final File workflow, File input,
                                                String path, List<SHIWAProperty> properties) throws SHIWADesktopIOException {

        // Init
        WorkflowEngineHandler handler = new WorkflowEngineHandler() {

            public String getEngineName(Set<String> files) {
                return "MOTEUR";
            }

            public String getEngineVersion() {
                return "2";
            }

            public String getWorkflowLanguage(Set<String> files) {
                return "gwendia";
            }

            // The single declared input port becomes port 0 of the implementation's signature,
            // which the configuration resource below refers to by index.
            public TransferSignature getSignature() {
                TransferSignature signature = new TransferSignature("workflow");
                signature.addInput("InputPort_1", "IDREF");
                return signature;
            }

            // A missing file is only logged here and yields a null stream, so the caller checks
            // for a null definition after the controller has built the implementation.
            public InputStream getWorkflowDefinition() {
                InputStream stream = null;
                try {
                    stream = new FileInputStream(workflow);
                } catch (FileNotFoundException ex) {
                    logger.severe(ex.getMessage());
                }
                return stream;
            }
            public String getWorkflowDefinitionName() {
                return workflow.getName();
            }
            public InputStream getDisplayImage() {
                return null;
            }
            public String getDisplayImageName() {
                return null;
            }
        };

        // Build the workflow implementation from the handler
        WorkflowController controller = new WorkflowController();
        // Must run before getWorkflowImplementation, since the controller builds the
        // implementation from the handler's answers.
        controller.initialiseController(handler);

        // Manage Environment configuration
        WorkflowImplementation workflowImplementation = controller.getWorkflowImplementation();
        // The handler can only log an unreadable workflow file; no bundle is made without it.
        if (workflowImplementation.getDefinition() == null) {
            throw new SHIWADesktopIOException("Cannot read workflow file: " + workflow.getPath());
        }
        Configuration configuration = new Configuration(Configuration.ConfigType.ENVIRONMENT_CONFIGURATION);
        ConfigurationResource resource = new ConfigurationResource(input.getPath());
        // Binds the input file to the first port, the one declared by the handler's signature.
        resource.setReferableResource(workflowImplementation.getSignature().getPorts().get(0));
        BundleFile bf = new BundleFile(input, "");
        bf.setType(BundleFile.FileType.INPUT_FILE);
        resource.setBundleFile(bf);
        configuration.addResourceRef(resource);
        workflowImplementation.getBundleFiles().add(bf);
        // Clearing first leaves the environment configuration as the only aggregated resource.
        workflowImplementation.getAggregatedResources().clear();
        workflowImplementation.getAggregatedResources().add(configuration);
        workflowImplementation.setDescription("Created by the SHIWA Pool client");
        if (properties != null && !properties.isEmpty()) {
            for (SHIWAProperty property : properties) {
                workflowImplementation.addProperty(property);
            }
        }
        
        // Bundling
        File bundle = new File(path);
        DataUtils.bundle(bundle, workflowImplementation);
    }
    
    /**
     * Returns the value of the first property titled "DN", or null when no property has that
     * title.
     */
    public static String getUserDN(SHIWABundle sb){
        Iterator<SHIWAProperty> i = ((WorkflowImplementation)sb.getAggregatedResource()).getProperties().iterator();
         while (i.hasNext()) {
             SHIWAProperty sp = i.next();
             if (sp.getTitle().equals("DN")) {
                return sp.getValue();
            }
         }
         return null;
    }
    
    /**
     * Opens the file in append mode, so each call adds lines after any existing content; every
     * property except DN is written as one title=value line.
     */
    public static void create_wrkflwExec_settings(String confpath, SHIWABundle sb) throws IOException{
        File settingsfile = new File(confpath);
        FileWriter fw = new FileWriter(settingsfile,true);
        BufferedWriter bw = new BufferedWriter (fw);
        PrintWriter conffile = new PrintWriter(bw);
        Iterator<SHIWAProperty> i = ((WorkflowImplementation)sb.getAggregatedResource()).getProperties().iterator();
        while (i.hasNext()) {
            SHIWAProperty sp = i.next();
            if (!sp.getTitle().equals("DN")) {
                conffile.println(sp.getTitle() + "=" + sp.getValue());
            }
        }
        conffile.close();
        fw.close();
        bw.close();
    }
    
    /**
     * Besides returning the definition's file name, this writes the definition's bytes to a file
     * of that name inside directory, replacing any existing file.
     */
    public static String getWorkflowFilename(
            File directory,
            SHIWABundle bundle) throws FileNotFoundException, IOException {
    
        BundleFile bundleFile = ((WorkflowImplementation) bundle.getAggregatedResource()).getDefinition();
        File workflow = resolveInDirectory(directory, bundleFile.getFilename());
        try (OutputStream stream = new FileOutputStream(workflow)) {
            bundleFile.getByteArrayOutputStream().writeTo(stream);
        }
        
        return bundleFile.getFilename();
    } 

    /**
     * Each INPUT_FILE entry is written under its last path segment, so "inputs/data.txt" becomes
     * data.txt; with several inputs the last one's name is returned, and null if there are none.
     */
    public static String getInputFilename(File directory, SHIWABundle bundle) throws FileNotFoundException, IOException{
        String inputFilename = null;
        for (BundleFile bf:bundle.getAggregatedResource().getBundleFiles())
        {
            if (bf.getType() == BundleFile.FileType.INPUT_FILE)
           {
             inputFilename = bf.getFilename().substring(bf.getFilename().lastIndexOf("/")+1);
             File input = resolveInDirectory(directory, inputFilename);
             try (OutputStream stream = new FileOutputStream(input)) {
                 bf.getByteArrayOutputStream().writeTo(stream);
             }
            }
        }
    return inputFilename;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so "../x" lands outside base and is
     * rejected; a name such as "." resolves to base itself and is rejected too. Path.startsWith
     * compares whole name elements, so a sibling like /tmp/ab does not pass as inside /tmp/a.
     */
    private static File resolveInDirectory(File directory, String name) throws IOException {
        File base = directory.getCanonicalFile();
        File target = new File(directory, name).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid file name in bundle: " + name);
        }
        return target;
    }

}
