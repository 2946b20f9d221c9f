/* Stand-in for the UNC image library, which no registry serves: only what UNC_Header calls. */
package com.xinapse.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

/** An ordered list of name/value entries; each entry prints as name=value. */
public class InfoList {
	ArrayList<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>();

	public int size() {
		return entries.size();
	}

	public Object get(int i) {
		return entries.get(i);
	}

	/** Adds an entry, or gives an entry already there the new value. */
	public void putInfo(String name, String value) throws InfoListException {
		if (name == null || name.equals(""))
			throw new InfoListException("an info entry needs a name");
		Map.Entry<String, String> entry = find(name);
		if (entry != null)
			entry.setValue(value);
		else
			entries.add(new AbstractMap.SimpleEntry<String, String>(name, value));
	}

	public String getInfo(String name) throws InfoNotFoundException {
		Map.Entry<String, String> entry = find(name);
		if (entry == null)
			throw new InfoNotFoundException(name + " not found");
		return entry.getValue();
	}

	Map.Entry<String, String> find(String name) {
		for (Map.Entry<String, String> entry : entries) {
			if (entry.getKey().equals(name))
				return entry;
		}
		return null;
	}

	/** One name=value line an entry. */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : entries)
			sb.append(entry + "\n");
		return sb.toString();
	}
}
