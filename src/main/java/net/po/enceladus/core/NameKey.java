/*
 * Pairs a name with a listener and a priority. Equality and hash use only the name, so two keys
 * with the same name match whatever their listener or priority.
 */
package net.po.enceladus.core;

final class NameKey {
	protected String name;
	protected int priority;
	protected SceneListener listener;

	public NameKey(String name, SceneListener listener, int priority) {
		this.name = name;
		this.priority = priority;
		this.listener = listener;
	}

	public final boolean equals(Object obj) {
		return obj instanceof NameKey && name.equals(((NameKey) obj).name);
	}

	public final int hashCode() {
		return name.hashCode();
	}
}
