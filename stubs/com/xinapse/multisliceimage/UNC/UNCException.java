/* Stand-in for the UNC image library, which no registry serves: only what UNC_Header calls. */
package com.xinapse.multisliceimage.UNC;

import com.xinapse.multisliceimage.MultiSliceImageException;

/** Thrown when a file is not a readable UNC image. */
public class UNCException extends MultiSliceImageException {
	public UNCException(String message) {
		super(message);
	}
}
