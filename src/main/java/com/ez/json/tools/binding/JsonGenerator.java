/*
 * Converts a tree of Java maps, lists and scalar values into a javax.json value without recursion.
 * generate walks the tree breadth-first, creating one Element per node that knows its parent and
 * the key it sits under, and records the visit order. It then replays that order backwards, so
 * each element hands its value or builder to its parent only after all of its own children have
 * done so. Map and list elements own a builder that collects their children, and the root's
 * builder gives the result.
 */
package com.ez.json.tools.binding;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonException;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;

/**
 * Class used to generate JsonObject and JsonArrays from java objects using a
 * non recursive algorithm. Supported json value types are:
 * javax.json.JsonString, javax.json.JsonArray, javax.json.JsonObject,
 * javax.json.JsonNumber
 *
 */
public class JsonGenerator {

  public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Sample Works\n" + "5737-B16\n"
      + "© Copyright Sample Works 2003, 2023.\n"
      + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
      + "restricted by GSA ADP Schedule Contract with Sample Works.\n\n";

  /**
   * Generate an JsonValue (JsonObject, JsonArray, JsonString) using an java
   * object
   * 
   * @param o
   *          java object (Map, List, String, etc)
   * @return JsonValue
   */
  public static JsonValue generate(Object o) {
    // A null root is rejected here, while null nested values become JSON null through
    // SimpleElement.
    if (o == null)
      throw new IllegalArgumentException("object");

    // fifo holds elements whose children are not yet created; stack receives elements in the order
    // they leave the queue, so each one lands after its parent.
    ArrayList<Element> fifo = new ArrayList<Element>();
    ArrayList<Element> stack = new ArrayList<Element>();

    Element rootElement = create(o, null, null);
    fifo.add(rootElement);

    // calat fifo
    while (!fifo.isEmpty()) {
      Element e = fifo.remove(0);
      ArrayList<Element> cl = e.children();
      if (cl != null) {
        // Children are queued last to first, and the stack is replayed backwards, so siblings
        // reach the parent in their original order. Example: root R with children A, B, C gives
        // the stack R, C, B, A and the processing order A, B, C, R.
        for (int i = cl.size() - 1; i >= 0; i--) {
          fifo.add(cl.get(i));
        }
      }
      stack.add(e);
    }

    // procesarea element in spate
    while (!stack.isEmpty()) {
      // Replaying from the top processes children before parents, so a child's builder is complete
      // when the parent adds it.
      Element e = stack.remove(stack.size() - 1);
      e.process();
    }

    // The root has no parent, so its process call did nothing and its value is taken from its own
    // element here.
    return rootElement.build();
  }

  /**
   * Build a json String using any java object
   * 
   * @param o
   *          java object (Map, List, String, etc)
   * @return string with json representation of object o
   */
  public static String toJsonString(Object o) {
    try {
      JsonValue v = generate(o);
      return v.toString();
    } catch (Exception ex) {
      // JSON errors pass through unchanged; any other failure, including the null-root and
      // unsupported-type errors, is wrapped with the object's text in the message.
      if (ex instanceof JsonException) {
        throw (JsonException) ex;
      }
      throw new JsonException("Can't generate json:" + o, ex);
    }
  }

  /**
   * Chooses the element kind by runtime type; key is the map key the value sits under, null for
   * the root and list items. Integer is widened to Long so it uses the Long path; any other type,
   * such as Short or an array, raises a RuntimeException.
   */
  static Element create(Object o, String key, Element p) {
    if (o instanceof Map) {
      return new MapElement(p, (Map) o, key);
    } else if (o instanceof List) {
      return new ArrayElement(p, (List) o, key);
    } else if ((o == null) || (o instanceof Long) || (o instanceof String) || (o instanceof Boolean)
        || (o instanceof Double) || (o instanceof Float) || (o instanceof BigDecimal)) {
      return new SimpleElement(p, o, key);
    } else if (o instanceof Integer) {
      return new SimpleElement(p, ((Integer) o).longValue(), key);
    } else {
      throw new RuntimeException("Class not supported: " + o.getClass());
    }
  }

  /**
   * Node of the work tree: children are created by children, report their value upward through the
   * typed add overloads during process, and build yields the finished value for the root.
   */
  static abstract class Element {
    protected Element p;
    protected String key;

    public Element(Element p) {
      this.p = p;
    }

    public abstract void add(String key, String v);

    public abstract void add(String key, Long v);

    public abstract void add(String key, Boolean v);

    public abstract void add(String key, Double v);

    public abstract void add(String key, Float v);

    public abstract void add(String key, BigDecimal v);

    public abstract void add(String key, JsonArrayBuilder v);

    public abstract void add(String key, JsonObjectBuilder v);

    public abstract ArrayList<Element> children();

    public abstract void process();

    public abstract JsonValue build();
  }

  /**
   * Leaf holding a scalar or null; it has no children and never receives values, so its add
   * overloads do nothing except the Float one, which rejects the value like the containers do.
   */
  static class SimpleElement extends Element {
    protected Object e;

    public SimpleElement(Element p, Object e, String key) {
      super(p);
      this.e = e;
      this.key = key;
    }

    public void add(String key, String v) {
    };

    public void add(String key, Long v) {
    };

    public void add(String key, Double v) {
    };

    public void add(String key, Float v) {
      throw new NumberFormatException("Float numbers not alowed. Use Double");
    };

    public void add(String key, BigDecimal v) {
    };

    public void add(String key, Boolean v) {
    };

    public void add(String key, JsonArrayBuilder v) {
    };

    public void add(String key, JsonObjectBuilder v) {
    };

    public ArrayList<Element> children() {
      return null;
    }

    /**
     * Calls the parent's add overload that matches the runtime type; null goes through the String
     * overload, which containers turn into a JSON null, and a Float ends in NumberFormatException
     * from the parent.
     */
    public void process() {
      if (p != null) {
        if (e == null) {
          p.add(key, (String) null);
        } else if (e instanceof String) {
          p.add(key, (String) e);
        } else if (e instanceof Long) {
          p.add(key, (Long) e);
        } else if (e instanceof Float) {
          p.add(key, (Float) e);
        } else if (e instanceof Double) {
          p.add(key, (Double) e);
        } else if (e instanceof BigDecimal) {
          p.add(key, (BigDecimal) e);
        } else if (e instanceof Boolean) {
          p.add(key, (Boolean) e);
        } else {
          throw new RuntimeException("Type not supported: " + e.getClass());
        }
      }
    }

    /**
     * Used when the root itself is a scalar: the value goes into a one-item array and that array's
     * single element is returned.
     */
    public JsonValue build() {
      JsonArrayBuilder b = Json.createArrayBuilder();
      if (e == null) {
        b.addNull();
      }

      if (e instanceof String) {
        b.add((String) e);
      } else if (e instanceof Long) {
        b.add((Long) e);
      } else if (e instanceof Float) {
        b.add((Float) e);
      } else if (e instanceof Double) {
        b.add((Double) e);
      } else if (e instanceof BigDecimal) {
        b.add((BigDecimal) e);
      } else if (e instanceof Boolean) {
        b.add((Boolean) e);
      } else {
        throw new RuntimeException("Type not supported: " + e.getClass());
      }
      return b.build().get(0);
    }
  };

  /**
   * Element for a List; b collects the items in order, and the key arguments of its add overloads
   * are ignored because array entries have no names.
   */
  static class ArrayElement extends Element {
    JsonArrayBuilder b = Json.createArrayBuilder();
    List e;

    public ArrayElement(Element p, List e, String key) {
      super(p);
      this.e = e;
      this.key = key;
    }

    public void add(String key, Long v) {
      if (v == null) {
        b.addNull();
      } else {
        b.add(v);
      }
    }

    public void add(String key, String v) {
      if (v == null) {
        b.addNull();
      } else {
        b.add(v);
      }
    }

    public void add(String key, Boolean v) {
      if (v == null) {
        b.addNull();
      } else {
        b.add(v);
      }
    }

    public void add(String key, Float v) {
      throw new NumberFormatException("Float numbers not alowed. Use Double");
    }

    public void add(String key, Double v) {
      if (v == null) {
        b.addNull();
      } else {
        b.add(v);
      }
    }

    public void add(String key, BigDecimal v) {
      if (v == null) {
        b.addNull();
      } else {
        b.add(v);
      }
    }

    public void add(String key, JsonArrayBuilder v) {
      b.add(v);
    }

    public void add(String key, JsonObjectBuilder v) {
      b.add(v);
    }

    /**
     * Each item becomes a child with this element as parent and no key; nested lists and maps are
     * only wrapped here and expanded when they leave the queue in generate.
     */
    public ArrayList<Element> children() {
      ArrayList<Element> cl = new ArrayList<Element>();
      for (Object c : e) {
        cl.add(create(c, null, this));
      }
      return cl;
    }

    public void process() {
      if (p != null) {
        p.add(key, b);
      }
    }

    public JsonValue build() {
      return b.build();
    }
  }

  /**
   * Element for a Map; b collects one member per entry under the entry's key.
   */
  static class MapElement extends Element {
    JsonObjectBuilder b = Json.createObjectBuilder();
    Map e;

    public MapElement(Element p, Map e, String key) {
      super(p);
      this.e = e;
      this.key = key;
    }

    public void add(String key, Long v) {
      if (v == null) {
        b.addNull(key);
      } else {
        b.add(key, v);
      }
    }

    public void add(String key, String v) {
      if (v == null) {
        b.addNull(key);
      } else {
        b.add(key, v);
      }
    }

    public void add(String key, Boolean v) {
      if (v == null) {
        b.addNull(key);
      } else {
        b.add(key, v);
      }
    }

    public void add(String key, Float v) {
      throw new NumberFormatException("Float numbers not alowed. Use Double");
    }

    public void add(String key, Double v) {
      if (v == null) {
        b.addNull(key);
      } else {
        b.add(key, v);
      }
    }

    public void add(String key, BigDecimal v) {
      if (v == null) {
        b.addNull(key);
      } else {
        b.add(key, v);
      }
    }

    public void add(String key, JsonArrayBuilder v) {
      b.add(key, v);
    }

    public void add(String key, JsonObjectBuilder v) {
      b.add(key, v);
    }

    /**
     * Only String keys are accepted; any other key type stops generation with a RuntimeException.
     * Members are added in the map's entry iteration order.
     */
    public ArrayList<Element> children() {
      ArrayList<Element> cl = new ArrayList<Element>();
      for (Object meo : e.entrySet()) {
        Map.Entry me = (Map.Entry) meo;
        if (!(me.getKey() instanceof String)) {
          throw new RuntimeException("Type not supported as map key: " + me.getKey().getClass());
        }
        cl.add(create(me.getValue(), (String) me.getKey(), this));
      }
      return cl;
    }

    public void process() {
      if (p != null) {
        p.add(key, b);
      }
    }

    public JsonValue build() {
      return b.build();
    }
  }
}
