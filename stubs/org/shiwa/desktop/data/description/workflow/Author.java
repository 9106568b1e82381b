// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.workflow;

public class Author {
    private final String name;

    public Author(String name, String email) {
        this.name = name;
    }

    public String getName() { return name; }
}
