// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.resource;

import org.shiwa.desktop.data.description.bundle.BundleFile;

public class ConfigurationResource {
    private final String value;
    private ReferableResource referableResource;
    private BundleFile bundleFile;

    public ConfigurationResource(String value) {
        this.value = value;
    }

    public String getValue() { return value; }
    public ReferableResource getReferableResource() { return referableResource; }
    public void setReferableResource(ReferableResource r) { referableResource = r; }
    public BundleFile getBundleFile() { return bundleFile; }
    public void setBundleFile(BundleFile bundleFile) { this.bundleFile = bundleFile; }
}
