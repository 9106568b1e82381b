// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.core;

import java.util.ArrayList;
import java.util.List;

import org.shiwa.desktop.data.description.resource.ReferableResource;
import org.shiwa.desktop.data.description.workflow.Tasktype;

public class Signature {
    private final List<ReferableResource> ports = new ArrayList<ReferableResource>();
    private Tasktype tasktype;

    public List<ReferableResource> getPorts() { return ports; }
    public Tasktype getTasktype() { return tasktype; }
    public void setTasktype(Tasktype tasktype) { this.tasktype = tasktype; }
}
