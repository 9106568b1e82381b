// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.*;

import org.shiwa.desktop.data.description.SHIWABundle;
import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.core.*;
import org.shiwa.desktop.data.description.handler.TransferSignature;
import org.shiwa.desktop.data.description.resource.*;
import org.shiwa.desktop.data.description.resource.ReferableResource.ResourceType;
import org.shiwa.desktop.data.util.exception.SHIWADesktopIOException;

public class WorkflowController {
    private static final Set<String> ENGINES = Collections.unmodifiableSet(
            new LinkedHashSet<>(List.of("MOTEUR", "Taverna", "Triana", "Kepler", "Pegasus")));
    private static final Set<String> LANGUAGES = Collections.unmodifiableSet(
            new LinkedHashSet<>(List.of("gwendia", "t2flow", "IWIR", "DAX")));
    private static final Map<String, String> TYPES = Map.of(
            "String", "string", "Integer", "int", "Double", "double", "URI", "uri");

    private WorkflowImplementation implementation;
    private final List<Configuration> configurations = new ArrayList<>();
    private AbstractWorkflow abstractWorkflow;

    public WorkflowController() {
    }

    public WorkflowController(WorkflowEngineHandler handler) throws SHIWADesktopIOException {
        initialiseController(handler);
    }

    /** Gives back what the bundle holds. */
    public WorkflowController(SHIWABundle bundle) {
        implementation = (WorkflowImplementation) bundle.getAggregatedResource();
        for (AggregatedResource r : implementation.getAggregatedResources()) {
            if (r instanceof Configuration) {
                configurations.add((Configuration) r);
            } else if (r instanceof AbstractWorkflow && abstractWorkflow == null) {
                abstractWorkflow = (AbstractWorkflow) r;
            }
        }
    }

    /** Builds the implementation and one data configuration (not aggregated) holding the input values. */
    public void initialiseController(WorkflowEngineHandler handler) throws SHIWADesktopIOException {
        if (handler == null) {
            throw new SHIWADesktopIOException("No workflow engine handler was given");
        }
        configurations.clear();
        abstractWorkflow = null;
        try {
            InputStream definition = handler.getWorkflowDefinition();
            InputStream image = handler.getDisplayImage();
            implementation = new WorkflowImplementation(handler.getEngineName(ENGINES),
                    handler.getEngineVersion(), handler.getWorkflowLanguage(LANGUAGES),
                    definition == null ? null : new BundleFile(definition, handler.getWorkflowDefinitionName()),
                    image == null ? null : new BundleFile(image, handler.getDisplayImageName()));
        } catch (IOException e) {
            throw new SHIWADesktopIOException("Cannot read the workflow definition or image: " + e.getMessage());
        }
        TransferSignature signature = handler.getSignature();
        Configuration data = new Configuration(Configuration.ConfigType.DATA_CONFIGURATION);
        int n = 0;
        for (TransferSignature.Port p : signature.getInputs()) {
            ReferableResource port = addPort("InputPort_" + ++n, p, ResourceType.INPORT);
            if (p.getValue() != null) {
                ConfigurationResource resource = new ConfigurationResource(p.getValue());
                resource.setReferableResource(port);
                data.addResourceRef(resource);
            }
        }
        n = 0;
        for (TransferSignature.Port p : signature.getOutputs()) {
            addPort("OutputPort_" + ++n, p, ResourceType.OUTPORT);
        }
        configurations.add(data);
    }

    private ReferableResource addPort(String id, TransferSignature.Port p, ResourceType type) {
        String t = p.getType() == null ? null : TYPES.get(p.getType());
        ReferableResource port = new ReferableResource(id, p.getName(),
                "http://www.w3.org/2001/XMLSchema#" + (t != null ? t : p.getType()), type);
        implementation.getSignature().getPorts().add(port);
        return port;
    }

    public WorkflowImplementation getWorkflowImplementation() { return implementation; }
    public List<Configuration> getConfigurations() { return configurations; }
    public AbstractWorkflow getAbstractWorkflow() { return abstractWorkflow; }
}
