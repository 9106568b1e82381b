// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.shiwa.desktop.data.description.ValidationError;
import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.core.*;
import org.shiwa.desktop.data.description.resource.*;
import org.shiwa.desktop.data.description.workflow.SHIWAProperty;
import org.shiwa.desktop.data.util.exception.SHIWADesktopIOException;

public class DataUtils {

    /** Names each required field that is missing or empty. */
    public static Set<ValidationError> validate(WorkflowImplementation impl) {
        Set<ValidationError> errors = new LinkedHashSet<>();
        String[][] fields = { { "engine", impl.getEngine() }, { "engine version", impl.getEngineVersion() },
                { "language", impl.getLanguage() }, { "description", impl.getDescription() } };
        for (String[] f : fields) {
            if (f[1] == null || f[1].isEmpty()) {
                errors.add(new ValidationError(f[0]));
            }
        }
        if (impl.getDefinition() == null) {
            errors.add(new ValidationError("definition"));
        }
        return errors;
    }

    /**
     * Writes one zip: an entry "file" + i per distinct bundle file, and "manifest.properties"
     * describing the rest (read back by SHIWABundle).
     */
    public static void bundle(File zip, WorkflowImplementation impl) throws SHIWADesktopIOException {
        List<BundleFile> files = new ArrayList<>();
        Properties m = new Properties();
        put(m, "engine", impl.getEngine());
        put(m, "engineVersion", impl.getEngineVersion());
        put(m, "language", impl.getLanguage());
        put(m, "description", impl.getDescription());
        Object tasktype = impl.getSignature().getTasktype();
        put(m, "tasktype", tasktype == null ? null : tasktype.toString());
        List<ReferableResource> ports = impl.getSignature().getPorts();
        m.setProperty("ports", "" + ports.size());
        for (int i = 0; i < ports.size(); i++) {
            ReferableResource p = ports.get(i);
            put(m, "port." + i + ".id", p.getId());
            put(m, "port." + i + ".title", p.getTitle());
            put(m, "port." + i + ".dataType", p.getDataType());
            put(m, "port." + i + ".resourceType", p.getResourceType().name());
        }
        put(m, "definition", ref(files, impl.getDefinition()));
        put(m, "image", ref(files, impl.getDisplayImage()));
        StringJoiner own = new StringJoiner(",");
        for (BundleFile f : impl.getBundleFiles()) {
            own.add(ref(files, f));
        }
        m.setProperty("bundleFiles", own.toString());
        List<AggregatedResource> aggregated = impl.getAggregatedResources();
        m.setProperty("aggregated", "" + aggregated.size());
        for (int i = 0; i < aggregated.size(); i++) {
            AggregatedResource a = aggregated.get(i);
            String k = "agg." + i + ".";
            if (a instanceof Configuration) {
                Configuration c = (Configuration) a;
                m.setProperty(k + "kind", "configuration");
                m.setProperty(k + "type", c.getType().name());
                m.setProperty(k + "resources", "" + c.getResources().size());
                for (int j = 0; j < c.getResources().size(); j++) {
                    ConfigurationResource r = c.getResources().get(j);
                    put(m, k + "res." + j + ".value", r.getValue());
                    ReferableResource port = r.getReferableResource();
                    put(m, k + "res." + j + ".port", port == null ? null : port.getId());
                    put(m, k + "res." + j + ".file", ref(files, r.getBundleFile()));
                }
            } else if (a instanceof AbstractWorkflow) {
                AbstractWorkflow w = (AbstractWorkflow) a;
                m.setProperty(k + "kind", "abstractWorkflow");
                put(m, k + "domain", w.getDomain() == null ? null : w.getDomain().getName());
                put(m, k + "application", w.getApplication() == null ? null : w.getApplication().getName());
            }
        }
        List<SHIWAProperty> props = impl.getProperties();
        m.setProperty("properties", "" + props.size());
        for (int i = 0; i < props.size(); i++) {
            put(m, "prop." + i + ".title", props.get(i).getTitle());
            put(m, "prop." + i + ".value", props.get(i).getValue());
        }
        m.setProperty("files", "" + files.size());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < files.size(); i++) {
                BundleFile f = files.get(i);
                put(m, "file." + i + ".name", f.getFilename());
                put(m, "file." + i + ".type", f.getType() == null ? null : f.getType().name());
                out.putNextEntry(new ZipEntry("file" + i));
                out.write(f.getBytes());
            }
            out.putNextEntry(new ZipEntry("manifest.properties"));
            m.store(out, "bundle manifest");
        } catch (IOException e) {
            throw new SHIWADesktopIOException("Cannot write bundle " + zip + ": " + e.getMessage());
        }
    }

    private static void put(Properties m, String key, String value) {
        if (value != null) {
            m.setProperty(key, value);
        }
    }

    /** Index of the file in files (by identity: BundleFile keeps Object.equals), added if new. */
    private static String ref(List<BundleFile> files, BundleFile f) {
        if (f == null) {
            return null;
        }
        if (files.indexOf(f) < 0) {
            files.add(f);
        }
        return "" + files.indexOf(f);
    }
}
