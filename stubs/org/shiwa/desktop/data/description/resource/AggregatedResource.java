// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.resource;

import java.util.List;

import org.shiwa.desktop.data.description.bundle.BundleFile;

public abstract class AggregatedResource {
    public abstract List<BundleFile> getBundleFiles();
}
