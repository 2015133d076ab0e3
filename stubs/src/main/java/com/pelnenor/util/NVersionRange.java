// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The versions from one version to another, both included, written "1.0-1.2", or "1.1" for one
 * version.
 */
public final class NVersionRange {

	private final NVersion from;
	private final NVersion to;

	public NVersionRange(NVersion from, NVersion to) {
		if (from.compareTo(to) > 0) {
			throw new IllegalArgumentException("Invalid version range: " + from + "-" + to);
		}
		this.from = from;
		this.to = to;
	}

	public static NVersionRange parse(String value) {
		int dash = value.indexOf('-');
		return dash < 0 ? new NVersionRange(NVersion.parse(value), NVersion.parse(value))
				: new NVersionRange(NVersion.parse(value.substring(0, dash)), NVersion.parse(value.substring(dash + 1)));
	}

	/**
	 * Parses comma separated ranges; an empty string gives none.
	 */
	public static NVersionRange[] parseList(String value) {
		List<NVersionRange> result = new ArrayList<NVersionRange>();
		for (String range : value.split(",")) {
			if (!range.trim().isEmpty()) {
				result.add(parse(range));
			}
		}
		return result.toArray(new NVersionRange[result.size()]);
	}

	/**
	 * The highest version that both ranges hold, or null when they don't meet.
	 */
	public NVersion getHighestCommon(NVersionRange other) {
		NVersion low = from.compareTo(other.from) >= 0 ? from : other.from;
		NVersion high = to.compareTo(other.to) <= 0 ? to : other.to;
		return low.compareTo(high) <= 0 ? high : null;
	}

	@Override
	public String toString() {
		return from.compareTo(to) == 0 ? from.toString() : from + "-" + to;
	}
}
