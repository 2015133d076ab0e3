// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.lang;

/**
 * An object that holds resources until it is disposed.
 */
public interface NDisposable {

	void dispose();
}
