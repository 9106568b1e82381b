package fr.callalin.i3s.moteur2.preferences;

import java.util.prefs.Preferences;

/**
 * The user's client preferences.
 */
public class ClientPreferences {
	private static ClientPreferences preferences;

	/**
	 * Stored in the user's preference tree under this class's package.
	 */
	private final Preferences node = Preferences.userNodeForPackage(ClientPreferences.class);

	/**
	 * One shared instance, created on the first call.
	 */
	public static ClientPreferences getPreferences() {
		if (preferences == null)
			preferences = new ClientPreferences();
		return preferences;
	}

	/**
	 * The graphviz dot program: "dot" on the PATH unless the user's "dotPath" preference says
	 * otherwise.
	 */
	public String getDotPath() {
		return node.get("dotPath", "dot");
	}
}
