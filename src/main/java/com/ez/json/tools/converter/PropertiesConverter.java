package com.ez.json.tools.converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonStructure;
import javax.json.JsonValue;

import com.ez.json.tools.binding.JsonGenerator;

public class PropertiesConverter {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n"
			+ "5737-B16\n"
			+ "\u00A9 Copyright Example Corp. 2003, 2023.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	/**
	 * Flattens the structure into dotted keys, with array positions as plain numbers:
	 * {"a":[{"b":1}]} gives a.0.b=1. Empty arrays and objects emit no key. A key that already
	 * contains a dot can collide with a nested path, and the entry processed later wins.
	 */
	public static void writeToProperties(JsonStructure js, Properties p) {
		LinkedList<Context> context = new LinkedList<Context>();
		context.add(new Context(js, ""));
		while(!context.isEmpty()) {
			Context c = context.removeLast();
			JsonValue je = c.v;
			String key = c.key;
			switch(je.getValueType()) {
			case ARRAY:
				JsonArray a = (JsonArray)je;
				for(int i = 0; i < a.size(); i++) {
					context.add(new Context(a.get(i), concat(key, String.valueOf(i))));
				}
				break;
			case OBJECT:
				JsonObject o = (JsonObject)je;
				for(Map.Entry<String, JsonValue> e : o.entrySet()) {
					context.add(new Context(e.getValue(), concat(key, e.getKey())));
				}
				break;
			case STRING:
				JsonString s = (JsonString)je;
				p.setProperty(key, s.getString());
				break;
			case NUMBER:
				JsonNumber n = (JsonNumber)je;
				p.setProperty(key, n.toString());
				break;
			case NULL:
				// null and the empty string both become "", so they cannot be told apart
				// afterwards.
				p.setProperty(key, "");
				break;
			case TRUE:
				p.setProperty(key, "true");
				break;
			case FALSE:
				p.setProperty(key, "false");
				break;
			default:
				throw new RuntimeException("Unsupported value type: " + je.getValueType());
			}
		}
	}
	
	/**
	 * Inverse of writeToProperties: each key is split at its dots, a segment of digits is an array
	 * position and any other segment a member name. Every value becomes a JSON string, and positions
	 * left out come back as null. The root is an array when the keys begin with a position; empty
	 * properties give an empty object.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static JsonStructure readFromProperties(Properties p) {
		Object root = null;
		for(String name : p.stringPropertyNames()) {
			String[] segs = name.split("[.]", -1);
			if(root == null) {
				root = container(segs[0]);
			}
			Object o = root;
			for(int i = 0; i < segs.length; i++) {
				boolean last = i == segs.length - 1;
				if(o instanceof List) {
					List l = (List)o;
					int index = Integer.parseInt(segs[i]);
					while(l.size() <= index) {
						l.add(null);
					}
					Object child = last ? p.getProperty(name) : l.get(index);
					l.set(index, child != null ? child : container(segs[i + 1]));
					o = l.get(index);
				} else {
					Map m = (Map)o;
					Object child = last ? p.getProperty(name) : m.get(segs[i]);
					m.put(segs[i], child != null ? child : container(segs[i + 1]));
					o = m.get(segs[i]);
				}
			}
		}
		return (JsonStructure)JsonGenerator.generate(root != null ? root : new HashMap());
	}
	
	// a list for a segment of digits, a map for a member name
	private static Object container(String seg) {
		if(seg.matches("[0-9]+")) {
			return new ArrayList();
		}
		return new HashMap();
	}
	
	/**
	 * An empty prefix yields the child alone, so top-level keys have no leading dot.
	 */
	private static String concat(String p, String c) {
		if(p == null || p.length() == 0) {
			return c;
		} else {
			return p + "." + c;
		}
	}

	static class Context {
		JsonValue v;
		String key;
		
		Context(JsonValue v, String key) {
			this.v = v;
			this.key = key;
		}
	}
}
