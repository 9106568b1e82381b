// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.gui.util.listener;

import java.io.File;

import org.shiwa.desktop.data.util.monitors.BundleMonitor;

/** Hook called when a bundle is received; registers itself with BundleMonitor. */
public abstract class DefaultBundleReceivedListener {
    protected DefaultBundleReceivedListener() {
        BundleMonitor.addListener(this);
    }

    public abstract void acceptBundleFile(File file);

    public abstract void dispose();
}
