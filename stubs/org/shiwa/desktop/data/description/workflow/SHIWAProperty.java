// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.workflow;

public class SHIWAProperty {
    private final String title, value;

    public SHIWAProperty(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() { return title; }
    public String getValue() { return value; }
}
