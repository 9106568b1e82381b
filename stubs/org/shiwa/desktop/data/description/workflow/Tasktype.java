// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.workflow;

public class Tasktype {
    private final String name;

    public Tasktype(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public String toString() { return name; }
}
