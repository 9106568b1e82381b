// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.core;

import java.util.ArrayList;
import java.util.List;

import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.resource.AggregatedResource;
import org.shiwa.desktop.data.description.workflow.Application;
import org.shiwa.desktop.data.description.workflow.Domain;

public class AbstractWorkflow extends AggregatedResource {
    private Domain domain;
    private Application application;

    public Domain getDomain() { return domain; }
    public void setDomain(Domain domain) { this.domain = domain; }
    public Application getApplication() { return application; }
    public void setApplication(Application application) { this.application = application; }

    public List<BundleFile> getBundleFiles() {
        return new ArrayList<BundleFile>();
    }
}
