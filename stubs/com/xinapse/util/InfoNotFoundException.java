/* Stand-in for the UNC image library, which no registry serves: only what UNC_Header calls. */
package com.xinapse.util;

/** Thrown when an InfoList has no entry of the name asked for. */
public class InfoNotFoundException extends InfoListException {
	public InfoNotFoundException(String message) {
		super(message);
	}
}
