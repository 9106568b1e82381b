// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.core;

import java.util.ArrayList;
import java.util.List;

import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.resource.AggregatedResource;
import org.shiwa.desktop.data.description.workflow.SHIWAProperty;

public class WorkflowImplementation extends AggregatedResource {
    private final String engine, engineVersion, language;
    private final BundleFile definition, displayImage;
    private final Signature signature = new Signature();
    private final List<BundleFile> bundleFiles = new ArrayList<BundleFile>();
    private final List<AggregatedResource> aggregatedResources = new ArrayList<AggregatedResource>();
    private final List<SHIWAProperty> properties = new ArrayList<SHIWAProperty>();
    private String description;

    public WorkflowImplementation(String engine, String engineVersion, String language,
                                  BundleFile definition, BundleFile displayImage) {
        this.engine = engine;
        this.engineVersion = engineVersion;
        this.language = language;
        this.definition = definition;
        this.displayImage = displayImage;
    }

    public String getEngine() { return engine; }
    public String getEngineVersion() { return engineVersion; }
    public String getLanguage() { return language; }
    public Signature getSignature() { return signature; }
    public BundleFile getDefinition() { return definition; }
    public BundleFile getDisplayImage() { return displayImage; }
    public List<BundleFile> getBundleFiles() { return bundleFiles; }
    public List<AggregatedResource> getAggregatedResources() { return aggregatedResources; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void addProperty(SHIWAProperty property) { properties.add(property); }
    public List<SHIWAProperty> getProperties() { return properties; }
}
