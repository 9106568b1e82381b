// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.workflow;

public class Application {
    private final String name;

    public Application(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public String toString() { return name; }
}
