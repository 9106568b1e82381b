// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.shiwa.desktop.data.util.exception.SHIWADesktopIOException;

public class BundleFile {
    public enum FileType { INPUT_FILE, BUNDLE_FILE }

    private final String filename;
    private final byte[] bytes;
    private FileType type;

    /** Reads and closes the whole stream. */
    public BundleFile(InputStream in, String name) throws IOException {
        try (InputStream s = in) {
            bytes = s.readAllBytes();
        }
        filename = name;
    }

    /** The name is folder followed by the file's name. */
    public BundleFile(File file, String folder) throws SHIWADesktopIOException {
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new SHIWADesktopIOException("Cannot read file " + file + ": " + e.getMessage());
        }
        filename = folder + file.getName();
    }

    public FileType getType() { return type; }
    public void setType(FileType type) { this.type = type; }
    public String getFilename() { return filename; }
    public byte[] getBytes() { return bytes; }

    public ByteArrayOutputStream getByteArrayOutputStream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
        out.write(bytes, 0, bytes.length);
        return out;
    }
}
