// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.*;
import java.util.zip.*;

import org.shiwa.desktop.data.description.bundle.BundleFile;
import org.shiwa.desktop.data.description.core.*;
import org.shiwa.desktop.data.description.resource.*;
import org.shiwa.desktop.data.description.workflow.*;
import org.shiwa.desktop.data.util.exception.SHIWADesktopIOException;

/** Reads back a zip written by DataUtils.bundle. */
public class SHIWABundle {
    private final WorkflowImplementation implementation;

    public SHIWABundle(File zip) throws SHIWADesktopIOException {
        try (ZipFile z = new ZipFile(zip)) {
            ZipEntry manifest = z.getEntry("manifest.properties");
            if (manifest == null) {
                throw new SHIWADesktopIOException("Not a bundle (no manifest): " + zip);
            }
            Properties m = new Properties();
            try (InputStream in = z.getInputStream(manifest)) {
                m.load(in);
            }
            List<BundleFile> files = new ArrayList<>();
            for (int i = 0; i < count(m, "files"); i++) {
                ZipEntry e = z.getEntry("file" + i);
                if (e == null) {
                    throw new SHIWADesktopIOException("Bundle entry file" + i + " is missing: " + zip);
                }
                BundleFile f = new BundleFile(z.getInputStream(e), m.getProperty("file." + i + ".name"));
                String type = m.getProperty("file." + i + ".type");
                f.setType(type == null ? null : BundleFile.FileType.valueOf(type));
                files.add(f);
            }
            WorkflowImplementation impl = new WorkflowImplementation(m.getProperty("engine"),
                    m.getProperty("engineVersion"), m.getProperty("language"),
                    file(files, m.getProperty("definition")), file(files, m.getProperty("image")));
            impl.setDescription(m.getProperty("description"));
            if (m.getProperty("tasktype") != null) {
                impl.getSignature().setTasktype(new Tasktype(m.getProperty("tasktype")));
            }
            Map<String, ReferableResource> ports = new HashMap<>();
            for (int i = 0; i < count(m, "ports"); i++) {
                String k = "port." + i + ".";
                ReferableResource p = new ReferableResource(m.getProperty(k + "id"), m.getProperty(k + "title"),
                        m.getProperty(k + "dataType"),
                        ReferableResource.ResourceType.valueOf(m.getProperty(k + "resourceType")));
                impl.getSignature().getPorts().add(p);
                ports.put(p.getId(), p);
            }
            for (String s : m.getProperty("bundleFiles", "").split(",")) {
                if (!s.isEmpty()) {
                    impl.getBundleFiles().add(file(files, s));
                }
            }
            for (int i = 0; i < count(m, "aggregated"); i++) {
                String k = "agg." + i + ".";
                String kind = m.getProperty(k + "kind");
                if ("configuration".equals(kind)) {
                    Configuration c = new Configuration(Configuration.ConfigType.valueOf(m.getProperty(k + "type")));
                    for (int j = 0; j < count(m, k + "resources"); j++) {
                        String rk = k + "res." + j + ".";
                        ConfigurationResource r = new ConfigurationResource(m.getProperty(rk + "value"));
                        String port = m.getProperty(rk + "port");
                        r.setReferableResource(port == null ? null : ports.get(port));
                        r.setBundleFile(file(files, m.getProperty(rk + "file")));
                        c.addResourceRef(r);
                    }
                    impl.getAggregatedResources().add(c);
                } else if ("abstractWorkflow".equals(kind)) {
                    AbstractWorkflow w = new AbstractWorkflow();
                    String domain = m.getProperty(k + "domain"), application = m.getProperty(k + "application");
                    w.setDomain(domain == null ? null : new Domain(domain));
                    w.setApplication(application == null ? null : new Application(application));
                    impl.getAggregatedResources().add(w);
                }
            }
            for (int i = 0; i < count(m, "properties"); i++) {
                impl.addProperty(new SHIWAProperty(m.getProperty("prop." + i + ".title"),
                        m.getProperty("prop." + i + ".value")));
            }
            implementation = impl;
        } catch (SHIWADesktopIOException e) {
            throw e;
        } catch (ZipException e) {
            throw new SHIWADesktopIOException("Not a bundle (not a zip file): " + zip);
        } catch (IOException | RuntimeException e) {
            throw new SHIWADesktopIOException("Cannot read bundle " + zip + ": " + e);
        }
    }

    private static int count(Properties m, String key) {
        return Integer.parseInt(m.getProperty(key, "0"));
    }

    private static BundleFile file(List<BundleFile> files, String index) {
        return index == null ? null : files.get(Integer.parseInt(index));
    }

    public AggregatedResource getAggregatedResource() { return implementation; }
}
