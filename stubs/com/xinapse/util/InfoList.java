/* Stand-in for the UNC image library, which no registry serves: only what UNC_Header calls. */
package com.xinapse.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** An ordered list of name/value entries; each entry prints as name=value. */
public class InfoList {
	LinkedHashMap<String, String> infos = new LinkedHashMap<String, String>();

	public int size() {
		return infos.size();
	}

	public Object get(int i) {
		return new ArrayList<Map.Entry<String, String>>(infos.entrySet()).get(i);
	}

	/** Adds an entry, or gives an entry already there the new value. */
	public void putInfo(String name, String value) throws InfoListException {
		if (name == null || name.equals(""))
			throw new InfoListException("an info entry needs a name");
		infos.put(name, value);
	}

	public String getInfo(String name) throws InfoNotFoundException {
		if (!infos.containsKey(name))
			throw new InfoNotFoundException(name + " not found");
		return infos.get(name);
	}

	/** One name=value line an entry. */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : infos.entrySet())
			sb.append(entry + "\n");
		return sb.toString();
	}
}
