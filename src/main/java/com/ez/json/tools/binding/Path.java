/*
 * Reads and writes values in a tree of Maps and Lists addressed by paths such as "a.b[2].c".
 * parsePath checks a path against PP and splits it into String keys and Integer indexes.
 * getObjectImpl walks those accessors down the tree, and setObjectImpl walks them too, creating
 * any missing HashMap or LinkedList on the way. At a map step both join consecutive keys into
 * dotted names, so a map entry stored under "b.c" can be reached by the path "a.b.c". The public
 * get, set, clear, put and add methods are wrappers over these two.
 */
package com.ez.json.tools.binding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Path {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n"
			+ "5737-B16\n"
			+ "\u00A9 Copyright Example Corp. 2003, 2023.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	private static final Logger L = LoggerFactory.getLogger(Path.class);
	
	/**
	 * A path starts with a name or an index and continues with any number of ".name" or "[n]"
	 * parts; names use ASCII letters, digits and underscore, so "a.b[0][1].c" matches while "a..b"
	 * and "a.[0]" do not.
	 */
	public static final String PROPERTY_PATH = "([0-9a-zA-Z_]+|(\\[[0-9]+\\]))(([.][0-9a-zA-Z_]+|(\\[[0-9]+\\])))*";
	public static final String PROPERTY_KEY = "[.]([0-9a-zA-Z_]+)";
	public static final String PROPERTY_KEY1 = "[0-9a-zA-Z_]+";
	public static final String PROPERTY_INDEX = "\\[([0-9]+)\\]";
	public static final int FLAG_NONE = 0;
	/**
	 * With this bit set, a getObject call given a valueClass logs a warning and falls back to null
	 * or the default instead of throwing ClassCastException.
	 */
	public static final int FLAG_GET_IGNORE_MISMATCHED_VALUE_CLASS = 0x1;
	
	/**
	 * KP captures the name after a dot, KP1 is a bare name used only for the first part, and IP
	 * captures the digits inside brackets.
	 */
	private static Pattern PP = Pattern.compile(PROPERTY_PATH);
	private static Pattern KP = Pattern.compile(PROPERTY_KEY);
	private static Pattern KP1 = Pattern.compile(PROPERTY_KEY1);
	private static Pattern IP = Pattern.compile(PROPERTY_INDEX);
	
	/**
	 * Copies every Map and List in the tree, so the result shares no container with root. Map
	 * copies are HashMaps and List copies are ArrayLists, while scalar leaves are shared. Every
	 * non-null value must pass checkType, and map keys must be Strings, otherwise
	 * IllegalArgumentException is thrown.
	 */
	@SuppressWarnings("unused")
	public static Object deepClone(Object root) {
		Object result = null;
		// iterative copy: each node records where its clone has to be stored
		Stack s = new Stack();
		if(root == null) {
			throw new IllegalArgumentException("root");
		}
		// Holds a value still to be copied, plus the copied container and the key or index where
		// its own copy must be stored; the root Node has no parent.
		class Node {
			Object node;
			Object parent;
			
			String key;
			Integer i;
			
			Node(Object node) {
				this.node = node;
			}
			
			Node(Object node, Map parent, String key) {
				this.node = node;
				this.parent = parent;
				this.key = key;
			}
			
			Node(Object node, List parent, int i) {
				this.node = node;
				this.parent = parent;
				this.i = i;
			}
		}
		s.push(new Node(root));
		while(!s.empty()) {
			Node next = (Node)s.pop();
			Object current = next.node;
			if(current != null) {
				checkType(current);
			}
			if(current instanceof Map) {
				Map m = (Map)current;
				// The container is copied before its children are pushed, so each child Node
				// points at the new copy, and the later put or set replaces the shared child with
				// the child's own copy.
				current = m = new HashMap(m);
				for(Object e : m.entrySet()) {
					Map.Entry entry = (Map.Entry)e;
					Object okey = entry.getKey();
					if(!(okey instanceof String)) {
						throw new IllegalArgumentException("Illegal map key class "
								+ okey.getClass());
					}
					String key = (String)okey;
					s.push(new Node(entry.getValue(), m, key));
				}
			} else if(current instanceof List) {
				List l = (List)current;
				current = l = new ArrayList(l);
				for(int i = 0; i < l.size(); i++) {
					s.push(new Node(l.get(i), l, i));
				}
			}
			// Only the root Node lacks a parent, so result is assigned once.
			if(next.parent == null) {
				if(result != null) {
					throw new RuntimeException("Internal error.");
				}
				result = current;
				continue;
			}
			// key is set only by the Map constructor and i only by the List constructor, which
			// tells the two parent kinds apart.
			if(next.key != null) {
				Map p = (Map)next.parent;
				p.put(next.key, current);
				continue;
			}
			if(next.i != null) {
				List l = (List)next.parent;
				l.set(next.i, current);
			}
		}
		return result;
	}

	/**
	 * A null valueClass skips the type check, and a null result is never checked.
	 */
	public static Object getObject(Object root,
								   String path,
			                       Class<?> valueClass,
			                       int flags) {
		Object value = getObjectImpl(root, path, flags);
		if(value != null && (valueClass != null) && !valueClass.isAssignableFrom(value.getClass())) {
			if((flags & FLAG_GET_IGNORE_MISMATCHED_VALUE_CLASS) == 0) {
				throw new ClassCastException(String.format("Class not assignable to %s for value %s", valueClass, value));
			}
			L.warn(String.format("Class not assignable to %s for value %s, reset to %s", valueClass, value, null));
			value = null;
		}
		return value;
	}
	
	/**
	 * returns an object specified by the property path 
	 * 
	 * <h3>Example</h3>
	 * <p>Given root {a={b={c={d=value1}, d=value2}}}, 
	 * <ul>
	 * <li>getObject(root, "a.b.c.d", String.class, "", Path.FLAG_NONE) returns "value1"</li>
	 * <li>getObject(root, "a.b.d", String.class, "", Path.FLAG_NONE) returns "value2"</li>
	 * </ul>
	 * 
	 * @param root root element
	 * @param path object path
	 * @param valueClass optional value class
	 * @param defaultValue default value if not found
	 * @param flags flags for get
	 * @return the retrieved object
	 * @throws IllegalArgumentException if path is not valid
	 */
	public static Object getObject(Object root,
			                       String path,
			                       Class<?> valueClass,
			                       Object defaultValue,
			                       int flags) {
		Object value = getObjectImpl(root, path, flags);
		// defaultValue is returned as given and is not checked against valueClass.
		if(value == null) {
			value = defaultValue;
		} else if((valueClass != null) && !valueClass.isAssignableFrom(value.getClass())) {
			if((flags & FLAG_GET_IGNORE_MISMATCHED_VALUE_CLASS) == 0) {
				throw new ClassCastException(String.format("Class not assignable to %s for value %s", valueClass, value));
			}
			L.warn(String.format("Class not assignable to %s for value %s, reset to %s", valueClass, value, defaultValue));
			value = defaultValue;
		}
		return value;
	}

	public static Object getObject(Object root,
				                   String path,
				                   Object defaultValue,
				                   int flags) {
		// A missing key, an index past the end or a null anywhere along the path all yield
		// defaultValue here.
		Object value = getObjectImpl(root, path, flags);
		if(value == null) {
			value = defaultValue;
		}
		return value;
	}
	
	public static Object getObject(Object root,
			                       String path) {
		return getObjectImpl(root, path, FLAG_NONE);
	}

	public static Object getObject(Object root,
                                   String path,
                                   int flags) {
		return getObjectImpl(root, path, flags);
	}

	/**
	 * Non-greedy: with an empty root, setObject(root, "a.b.c", v) finds none of "a.b.c", "a.b" or
	 * "a", so it nests maps a then b and puts c there.
	 */
	public static void setObject(Object root,
			                     String path,
			                     Object value) {
		setObjectImpl(root, path, value, false, false);
	}

	/**
	 * Greedy: every run of consecutive names becomes one key, so setProperty(root, "a.b.c", v)
	 * puts "a.b.c" straight into root.
	 */
	public static void setProperty(Object root,
			                     String path,
			                     Object value) {
		setObjectImpl(root, path, value, false, true);
	}
	
	/**
	 * Clearing creates no missing containers; it removes a map key, or nulls a list slot and then
	 * shrinks the list.
	 */
	public static void clearObject(Object root,
                                   String path) {
		setObjectImpl(root, path, null, true, false);
	}
	
	@SuppressWarnings("unchecked")
	public static void putObject(Object root, String path, String key, Object value) {
		// A key reached on a non-map or an index on a non-list makes this lookup throw
		// RuntimeException before anything is created.
		Object mo = getObject(root, path);
		if(mo != null && !(mo instanceof Map)) {
			throw new IllegalArgumentException("Not a map: " + path);
		}
		if(mo == null) {
			mo = new HashMap();
			setObject(root, path, mo);
		}
		Map m = (Map)mo;
		m.put(key, value);
	}
	
	@SuppressWarnings("unchecked")
	public static void addObject(Object root, String path, Object value) {
		Object lo = getObject(root, path);
		if(lo != null && !(lo instanceof List)) {
			throw new IllegalArgumentException("Not a list: " + path);
		}
		if(lo == null) {
			lo = new LinkedList();
			setObject(root, path, lo);
		}
		List l = (List)lo;
		l.add(value);
	}
	
	/**
	 * For "a.b[2]", KP1 takes "a", KP takes ".b" and IP takes "[2]", giving {"a", "b", 2}; for
	 * "[0].a" KP1 finds "a" only at 4, so IP reads the index first.
	 */
	public static Object []  parsePath(String path) {
		LinkedList<Object> getters = new LinkedList<Object>();
		Matcher m;
		if(!PP.matcher(path).matches()) {
			throw new IllegalArgumentException("Invalid property path: " + path);
		}
		int i = 0;
		while(i < path.length()){
			boolean found = false;
			if(getters.size() > 0) {
				Matcher keyMatcher = KP.matcher(path);
				// find may match further along the string, so start() must equal i for the part to
				// begin exactly here.
				if(keyMatcher.find(i) && keyMatcher.start() == i) {
					getters.add(path.substring(keyMatcher.start(1), keyMatcher.end(1)));
					i = keyMatcher.end();
					found = true;
				}
			} else {
				m = KP1.matcher(path);
				if(m.find(i) && m.start() == i) {
					getters.add(path.substring(m.start(), m.end()));
					i = m.end();
					found = true;
				}
			}
			if(!found) {
				m = IP.matcher(path);
				if(m.find(i) && m.start() == i) {
					// A digit run beyond the int range makes parseInt throw NumberFormatException.
					getters.add(Integer.parseInt(path.substring(m.start(1), m.end(1))));
					i = m.end();
					found = true;
				}
			}
			if(!found) {
				throw new RuntimeException("Internal error.");
			}
		}
		return getters.toArray(new Object[0]);
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	static Object getObjectImpl(Object root, String path, int flags) {
		Object []accessors = parsePath(path);
		Object o = root;
		for(int i = 0; (i < accessors.length) && (o != null); i++) {
			Object accessor = accessors[i];
			if(accessor instanceof String) {
				String key = (String)accessor;
				if(o instanceof Map) {
					Map m = (Map)o;
					
					Object result = null;
					
					int end;
					// end becomes the first position after the run of String accessors starting at
					// i.
					for(end = i + 1; end < accessors.length; end++) {
						if(!(accessors[end] instanceof String)){
							break;
						}
					}
					// prefer the longest dotted key present in the map
					for(int j = end - 1; j >= i; j--) {
						StringBuilder pb = new StringBuilder();
						for(int k = i; k <= j; k++) {
							if(k > i) { pb.append("."); }
							pb.append(accessors[k]);
						}
						String nk = pb.toString();
						// For accessors {"a", "b", "c"} and a map holding "a.b", the search tries
						// "a.b.c", then finds "a.b" and sets i to 1, so the loop's i++ moves on to
						// "c".
						if(m.containsKey(nk)) {
							result = m.get(nk);
							i = j;
							break;
						}
					}
					if(result != null) {
						o = result;
						continue;
					}
					
					o = m.get(key);
				} else {
					throw new RuntimeException("Not a map: " + o);
				}
			} else if(accessor instanceof Integer) {
				Integer j = (Integer)accessor;
				if(o instanceof List) {
					List l = (List)o;
					// An index at or past the end reads as a missing value.
					o = (j < l.size()) ? l.get(j) : null;
				} else {
					throw new RuntimeException("Not a list: " + o);
				}
			} else {
				throw new RuntimeException("Internal error: not supported accesor type: " + accessor.getClass());
			}
		}
		return o;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void setObjectImpl(Object root, String path, Object value, boolean clearNull, boolean greedyPath) {
		if(value != null) {
			// Only the value itself is checked here, not the contents of a List or Map value.
			checkType(value);
		}
		Object []accessors = parsePath(path);
		Object o = root;
		for(int i = 0; (i < accessors.length) && (o != null); i++) {
			Object accessor = accessors[i];
			if(accessor instanceof String) {
				String key = (String)accessor;
				if(o instanceof Map) {
					Map m = (Map)o;
					
					int end;
					for(end = i + 1; end < accessors.length; end++) {
						if(!(accessors[end] instanceof String)){
							break;
						}
					}
					if(!greedyPath) {
						// The search is the same as in getObjectImpl, but when no dotted key
						// exists the single key is kept, so new entries are made one level per
						// name.
						for(int j = end - 1; j >= i; j--) {
							StringBuilder pb = new StringBuilder();
							for(int k = i; k <= j; k++) {
								if(k > i) { pb.append("."); }
								pb.append(accessors[k]);
							}
							String nk = pb.toString();
							if(m.containsKey(nk)) {
								key = nk;
								i = j;
								break;
							}
						}
					} else {
						// greedy: all consecutive keys form one dotted key
						StringBuilder pb = new StringBuilder();
						for(int j = i; j < end; j++) {
							if(j > i) { pb.append("."); }
							pb.append(accessors[j]);
						}
						key = pb.toString();
						i = end - 1;
					}
					
					if(i < (accessors.length - 1)) {
						o = m.get(key);
						if(o == null) {
							// The new container suits the next accessor: a HashMap before a name,
							// a LinkedList before an index. When clearing, nothing is made, o
							// stays null and the loop ends.
							if(!clearNull || (value != null)) {
								Object next = accessors[i + 1];
								if(next instanceof String) {
									o = new HashMap();
								} else {
									o = new LinkedList();
								}
								m.put(key, o);
							}
						}
					} else {
						if(clearNull && value == null) {
							m.remove(key);
						} else {
							m.put(key, value);
						}
					}
				} else {
					throw new RuntimeException("Not a map: " + o);
				}
			} else if(accessor instanceof Integer) {
				Integer index = (Integer)accessor;
				if(o instanceof List) {
					List l = (List)o;
					if(index < l.size()) {
						o = l.get(index);
					} else {
						o = null;
					}
					if(i < (accessors.length - 1)) {
						if(o == null) {
							if(!clearNull || (value != null)) {
								Object next = accessors[i + 1];
								if(next instanceof String) {
									o = new HashMap();
								} else {
									o = new LinkedList();
								}
								expand(l, index);
								l.set(index, o);
							}
						}
					} else {
						if(clearNull && value == null) {
							// Clearing an index at or past the end changes nothing.
							if(index < l.size()) {
								l.set(index,  null);
								// shrink drops every null element, not only this slot, so later
								// items move down: clearing index 0 of [x, y, z] leaves [y, z].
								shrink(l);
							}
						} else {
							// expand makes index valid for set, padding with nulls; setting index
							// 3 on [x] gives [x, null, null, value].
							expand(l, index);
							l.set(index, value);
						}
					}
				} else {
					throw new RuntimeException("Not a list: " + o);
				}
			} else {
				throw new RuntimeException("Internal error: not supported accesor type: " + accessor.getClass());
			}
		}
	}
	
	private static void checkType(Object value) {
		// Only Long and Integer are accepted as numbers, so a Double or BigDecimal value is
		// rejected; callers skip the check for null.
		if(!(value instanceof Long)
		   && !(value instanceof Integer)
		   && !(value instanceof String)
		   && !(value instanceof Boolean)
		   && !(value instanceof List)
		   && !(value instanceof Map)) {
			throw new IllegalArgumentException(
			    String.format("Invalid class %s for value %s", value.getClass(), value)
			);
		}
	}

	// pads the list with nulls so that index becomes valid
	@SuppressWarnings("rawtypes")
	private static void expand(List l, int index) {
		// With size 2 and index 4 the loop adds 4 - 2 + 1 = 3 nulls, making the size 5.
		if(index >= l.size()) {
			int size = l.size();
			for(int j = 0; j <= (index - size); j++) {
				l.add(null);
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	private static void shrink(List l) {
		// i advances only when an element is kept, because remove shifts the next element into
		// position i.
		for(int i = 0; i < l.size(); ) {
			if(l.get(i) == null) {
				l.remove(i);
			} else {
				i++;
			}
		}
	}
}
