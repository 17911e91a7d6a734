/*
 * Keeps a fixed list of string prefixes, a map from string keys to lists of Candidate listeners,
 * and enabled, loaded and disposed flags. The prefix lookups scan the list in order.
 * releaseListeners calls release on every registered listener and then empties the map.
 */
package net.po.enceladus.render2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ListenerRegistry {

	private String[] prefixes;

	private boolean enabled;

	public boolean disposed;

	private HashMap listeners;

	public ListenerRegistry(final String prefix, final boolean enabledFlag) {
		enabled = false;
		loaded = false;
		disposed = false;
		listeners = new HashMap<>();

		prefixes = new String[]{prefix};
		enabled = enabledFlag;
	}

	public ListenerRegistry(final String[] prefixList, final boolean enabledFlag) {
		enabled = false;
		loaded = false;
		disposed = false;
		listeners = new HashMap<>();
		prefixes = prefixList;
		enabled = enabledFlag;
	}

	/**
	 * Returns the first prefix, in array order, that input starts with, or null; indexOfPrefix
	 * does the same scan but returns the position, or -1.
	 */
	public final String findPrefix(final String input) {
		int i = 0;
		while (i < prefixes.length) {
			if (input.startsWith(prefixes[i])) {
				return prefixes[i];
			}
			++i;
		}
		return null;
	}

	/**
	 * Listeners are grouped by the exact input string; a group's list is created on first use, and
	 * duplicates are kept.
	 */
	public final void addListener(final String input,
			final Candidate listener) {
		ArrayList found = (ArrayList) listeners.get(input);
		if (found == null) {
			found = new ArrayList();
			listeners.put(input, found);
		}
		found.add(listener);
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final int indexOfPrefix(final String input) {
		int i = 0;
		while (i < prefixes.length) {
			if (input.startsWith(prefixes[i])) {
				return i;
			}
			++i;
		}
		return -1;
	}

	public final HashMap getListeners() {
		return listeners;
	}

	/**
	 * The prefixes and flags are left unchanged; only the map is emptied after every listener is
	 * released.
	 */
	public final void releaseListeners() {
		Iterator iter = listeners.keySet().iterator();
		while (iter.hasNext()) {
			final String key = (String) iter.next();
			final ArrayList lists = (ArrayList) listeners.get(key);
			Iterator it;
			Candidate next;
			for (it = lists.iterator(); it.hasNext();) {
				next = (Candidate) it.next();
				next.release();
			}
		}
		listeners.clear();
	}

	public final void markDisposed() {
		disposed = true;
	}

	public boolean loaded;
}
