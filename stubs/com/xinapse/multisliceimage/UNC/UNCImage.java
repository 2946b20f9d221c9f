/*
 * Stand-in for the UNC image library, which no registry serves: only what UNC_Header calls.
 * Its UNC file is a text header: a first line "UNC", the global header's name=value lines, then
 * for each slice a line "[slice N]" followed by that slice's name=value lines. No pixels are read.
 */
package com.xinapse.multisliceimage.UNC;

import com.xinapse.multisliceimage.MultiSliceImageException;
import com.xinapse.util.InfoList;
import com.xinapse.util.InfoListException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/** A UNC image file, read when it is opened. */
public class UNCImage {
	InfoList header = new InfoList();
	ArrayList<InfoList> sliceInfos = new ArrayList<InfoList>();

	public UNCImage(File file, String mode) throws UNCException, FileNotFoundException {
		BufferedReader r = new BufferedReader(new FileReader(file));
		try {
			if (!"UNC".equals(r.readLine()))
				throw new UNCException(file.getName() + " is not a UNC image");
			InfoList infos = header;
			String line;
			while ((line = r.readLine()) != null) {
				if (line.matches("\\[slice [0-9]+\\]")) {
					infos = new InfoList();
					sliceInfos.add(infos);
				} else if (line.length() > 0) {
					int equals = line.indexOf('=');
					if (equals < 0)
						throw new UNCException(file.getName() + ": header line without '=': " + line);
					infos.putInfo(line.substring(0, equals), line.substring(equals + 1));
				}
			}
		} catch (IOException | InfoListException e) {
			throw new UNCException(file.getName() + ": " + e.getMessage());
		} finally {
			try {
				r.close();
			} catch (IOException e) {}
		}
	}

	/** The global header. */
	public InfoList getInfoList() {
		return header;
	}

	public int getNSlices() throws MultiSliceImageException {
		if (sliceInfos.size() == 0)
			throw new MultiSliceImageException("the image has no slices");
		return sliceInfos.size();
	}

	/** The info of one slice (0-based) of the only frame, frame 0. */
	public InfoList getInfoList(int frame, int slice) {
		return sliceInfos.get(slice);
	}
}
