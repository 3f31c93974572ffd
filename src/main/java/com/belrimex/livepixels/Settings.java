package com.belrimex.livepixels;

/**
 * Used for multi-platform settings.
 */
public abstract class Settings {

	protected enum Type {
		Boolean,
		Integer,
		String;
	}

	/**
	 * Returns the default value of a setting.
	 * The setting record must be registered in
	 * {@link LivePixelsSettings#defaultSettings}
	 * @param name
	 * @return the default value
	 */
	protected Object getDefault(String name) {
		// Unregistered names give null, and the typed getters then fail when unboxing.
		return LivePixelsSettings.defaultSettings.get(name);
	}

	public boolean getBoolean(String name) {
		return (Boolean)get(name, Type.Boolean);
	}

	public int getInt(String name) {
		return (Integer)get(name, Type.Integer);
	}

	public String getString(String name) {
		return (String)get(name, Type.String);
	}

	protected abstract Object get(String name, Type type);

	public abstract String getDeviceBoard();
}
