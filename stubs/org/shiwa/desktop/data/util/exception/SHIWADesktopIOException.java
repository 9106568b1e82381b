// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.util.exception;

import java.io.IOException;

public class SHIWADesktopIOException extends IOException {
    private static final long serialVersionUID = 1L;

    public SHIWADesktopIOException(String message) {
        super(message);
    }
}
