// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.util;

/**
 * A version of the form major.minor.
 */
public final class NVersion implements Comparable<NVersion> {

	private final int major;
	private final int minor;

	public NVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Parses "major.minor"; a bare "major" has minor 0.
	 */
	public static NVersion parse(String value) {
		String[] parts = value.trim().split("\\.");
		if (parts.length > 2) {
			throw new IllegalArgumentException("Invalid version: " + value);
		}
		return new NVersion(Integer.parseInt(parts[0]), parts.length == 1 ? 0 : Integer.parseInt(parts[1]));
	}

	public int compareTo(NVersion other) {
		return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}
