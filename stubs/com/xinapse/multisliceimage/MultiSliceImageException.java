/* Stand-in for the UNC image library, which no registry serves: only what UNC_Header calls. */
package com.xinapse.multisliceimage;

/** Thrown when a multi-slice image cannot be read. */
public class MultiSliceImageException extends Exception {
	public MultiSliceImageException(String message) {
		super(message);
	}
}
