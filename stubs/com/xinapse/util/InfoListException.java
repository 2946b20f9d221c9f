/* Stand-in for the UNC image library, which no registry serves: only what UNC_Header calls. */
package com.xinapse.util;

/** Thrown when an InfoList refuses an entry. */
public class InfoListException extends Exception {
	public InfoListException(String message) {
		super(message);
	}
}
