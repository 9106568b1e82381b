// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.util.monitors;

import java.util.ArrayList;
import java.util.List;

import org.shiwa.desktop.gui.util.listener.DefaultBundleReceivedListener;

public class BundleMonitor {
    private static final List<DefaultBundleReceivedListener> listeners = new ArrayList<DefaultBundleReceivedListener>();

    public static void addListener(DefaultBundleReceivedListener listener) { listeners.add(listener); }
    public static List<DefaultBundleReceivedListener> getListeners() { return listeners; }
    public static void clearListners() { listeners.clear(); }
}
