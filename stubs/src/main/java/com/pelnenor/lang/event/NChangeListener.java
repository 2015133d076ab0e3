// Stands in for the core library (see README.md): this stand-in is not the vendor's code.
package com.pelnenor.lang.event;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told before and after an object changes; the event's source is the object.
 */
public interface NChangeListener extends EventListener {

	void changing(EventObject event);

	void changed(EventObject event);
}
