// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description;

public class ValidationError {
    private final String field;

    public ValidationError(String field) {
        this.field = field;
    }

    public String getField() { return field; }
}
