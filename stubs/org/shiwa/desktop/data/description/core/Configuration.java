// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.core;

import java.util.ArrayList;
import java.util.List;

import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.resource.AggregatedResource;
import org.shiwa.desktop.data.description.resource.ConfigurationResource;

public class Configuration extends AggregatedResource {
    public enum ConfigType { ENVIRONMENT_CONFIGURATION, DATA_CONFIGURATION }

    private final ConfigType type;
    private final List<ConfigurationResource> resources = new ArrayList<ConfigurationResource>();

    public Configuration(ConfigType type) {
        this.type = type;
    }

    public ConfigType getType() { return type; }
    public List<ConfigurationResource> getResources() { return resources; }
    public void addResourceRef(ConfigurationResource resource) { resources.add(resource); }

    /** The bundle files of the resources, in order. */
    public List<BundleFile> getBundleFiles() {
        List<BundleFile> files = new ArrayList<BundleFile>();
        for (ConfigurationResource r : resources) {
            if (r.getBundleFile() != null) {
                files.add(r.getBundleFile());
            }
        }
        return files;
    }
}
