// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.transfer;

import java.io.InputStream;
import java.util.Set;

import org.shiwa.desktop.data.description.handler.TransferSignature;

public interface WorkflowEngineHandler {
    String getEngineName(Set<String> engines);
    String getEngineVersion();
    String getWorkflowLanguage(Set<String> languages);
    TransferSignature getSignature();
    InputStream getWorkflowDefinition();
    String getWorkflowDefinitionName();
    InputStream getDisplayImage();
    String getDisplayImageName();
}
