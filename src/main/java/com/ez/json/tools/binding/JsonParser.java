/*
 * Turns a JSON object or array into nested HashMaps, ArrayLists, Strings, BigDecimals, Booleans
 * and nulls without recursion. The tree walk flattens the JSON into a prefix list of symbols, each
 * container operator followed by its operands. A second loop repeatedly reduces the rightmost
 * operator, whose operands are by then finished values, until one value remains. The String, byte
 * and Reader overloads read the text with the javax.json reader and feed the structure into that
 * algorithm.
 */
package com.ez.json.tools.binding;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonStructure;
import javax.json.JsonValue;

/**
 * Class used to parse json data using a non recursive algorithm
 * 
 *
 */
public class JsonParser {

  public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Sample Works\n" + "5737-B16\n"
      + "© Copyright Sample Works 2003, 2023.\n"
      + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
      + "restricted by GSA ADP Schedule Contract with Sample Works.\n\n";

  /**
   * Parse a json structure and generate a java object tree
   * 
   * @param rootj
   *          - JsonObject, JsonArray
   * @return an java object depending on json structure: Map, List, String,
   *         BigDecimal, etc
   */
  public static Object parseJson(JsonStructure rootj) {
    // stack holds JSON values still to visit plus pending key markers; evalList receives symbols
    // in prefix order, each operator before its operands.
    Stack<Object> stack = new Stack();
    List<Symbol> evalList = new LinkedList<Symbol>();
    stack.push(rootj);

    while (!stack.empty()) {
      Object j = stack.pop();

      if (j instanceof JsonStructure) {
        if (j instanceof JsonObject) {
          JsonObject jo = (JsonObject) j;
          MapOperator mo = new MapOperator(new HashMap<String, Object>(jo.size()), jo.size());
          // Each value is pushed before its key so the key pops first and sits directly before the
          // value's symbols; entries come out in reverse order, which a HashMap does not keep
          // anyway.
          for (Map.Entry<String, JsonValue> e : jo.entrySet()) {
            stack.push(e.getValue());
            stack.push(new MapKeyOperator(e.getKey()));
          }
          evalList.add(mo);
        } else if (j instanceof JsonArray) {
          JsonArray ja = (JsonArray) j;
          ListOperator lo = new ListOperator(new ArrayList<Object>(ja.size()), ja.size());
          // Pushing items last to first makes them pop, and so appear in evalList, in array order.
          for (int i = ja.size() - 1; i >= 0; i--) {
            stack.push(ja.get(i));
          }
          evalList.add(lo);
        } else {
          throw new RuntimeException("Unsupported JSON type: " + j.getClass());
        }
      } else {
        if (j instanceof MapKeyOperator) {
          evalList.add((MapKeyOperator) j);
        } else if (j instanceof JsonString) {
          evalList.add(new Value(((JsonString) j).getString()));
        } else if (j instanceof JsonNumber) {
          evalList.add(new Value(((JsonNumber) j).bigDecimalValue()));
        } else {
          JsonValue jv = (JsonValue) j;
          if (jv.getValueType().equals(JsonValue.ValueType.NULL)) {
            evalList.add(new Value(null));
          } else if (jv.getValueType().equals(JsonValue.ValueType.FALSE)
              || jv.getValueType().equals(JsonValue.ValueType.TRUE)) {
            // Booleans are recovered from the literal text true or false.
            evalList.add(new Value(Boolean.valueOf(jv.toString())));
          } else {
            throw new RuntimeException("Type not supported: " + j.getClass());
          }
        }
      }
    }

    // Each pass scans from the end for the rightmost operator, whose operands sit directly behind
    // it already reduced. Example: [1,{"a":2}] flattens to List(2), Value 1, Map(1), Key a, Value
    // 2; Key a with 2 becomes a pair, Map(1) turns that pair into a map, and List(2) takes 1 and
    // the map, leaving one value.
    while (evalList.size() > 1) {
      int i = evalList.size() - 1;
      do {
        Object o1 = evalList.get(i);

        if (o1 instanceof MapKeyOperator) {
          Symbol value = evalList.get(i + 1);
          evalList.set(i, new JsonMapValue(((MapKeyOperator) o1).key, value.get()));
          evalList.remove(i + 1);
          break;
        } else if (o1 instanceof MapOperator) {
          MapOperator mo = (MapOperator) o1;
          Map m = mo.m;
          // The size symbols after a map operator are exactly its key/value pairs, removed one by
          // one as they are stored.
          for (int j = 0; j < mo.size; j++) {
            JsonMapValue arg = (JsonMapValue) evalList.get(i + 1);
            m.put(arg.key, arg.value);
            evalList.remove(i + 1);
          }
          evalList.set(i, new Value(m));
          break;
        } else if (o1 instanceof ListOperator) {
          ListOperator lo = (ListOperator) o1;
          List l = lo.l;
          for (int j = 0; j < lo.size; j++) {
            Symbol arg = evalList.get(i + 1);
            l.add(arg.get());
            evalList.remove(i + 1);
          }
          evalList.set(i, new Value(l));
          break;
        }
        i--;
      } while (i >= 0);
    }

    // For an empty root object or array the list holds only the operator, whose get returns its
    // empty collection.
    return evalList.get(0).get();
  }

  /**
   * Parse a Json String representation and generate java object representation
   * 
   * @param json
   *          json text
   * @return an java object depending on json structure: Map, List, String,
   *         BigDecimal, etc
   */
  public static Object parseJson(String json) {
    return parseJson(new StringReader(json));
  }

  /**
   * Parser a Json byte[] representation and generate java object
   * 
   * @param data
   *          utf8 byte array
   * @return an java object depending on json structure: Map, List, String,
   *         BigDecimal, etc
   */
  public static Object parseJson(byte[] data) {
    try {
      // The bytes are decoded as UTF-8; an unknown charset name is wrapped in a RuntimeException.
      return parseJson(new StringReader(new String(data, "utf8")));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Parse a Json Reader and generate java object representation
   * 
   * @param json
   *          reader supplying the json text
   * @return an java object depending on json structure: Map, List, String,
   *         BigDecimal, etc
   */
  public static Object parseJson(Reader json) {
    // The reader yields only an object or array at the top. JSON errors pass through unchanged,
    // others are wrapped with the reader's text in the message, and the reader is closed in every
    // case.
    JsonReader jsonReader = Json.createReader(json);
    try {
      JsonStructure rootj = jsonReader.read();
      return parseJson(rootj);
    } catch (Exception ex) {
      if (ex instanceof JsonException) {
        throw (JsonException) ex;
      }
      throw new JsonException("Can't parse json:" + json, ex);
    } finally {
      jsonReader.close();
    }
  }

  /**
   * Entry of the evaluation list: operators return their collection, key markers their key, and
   * finished entries their value.
   */
  private static interface Symbol {
    public Object get();
  }

  private static class Value implements Symbol {
    Object value;

    Value(Object value) {
      this.value = value;
    }

    public Object get() {
      return value;
    }
  }

  private static class MapOperator implements Symbol {
    Map m;
    int size;

    MapOperator(Map m, int size) {
      this.m = m;
      this.size = size;
    }

    public Object get() {
      return m;
    }
  }

  private static class ListOperator implements Symbol {
    List l;
    int size;

    ListOperator(List l, int size) {
      this.l = l;
      this.size = size;
    }

    public Object get() {
      return l;
    }
  }

  private static class MapKeyOperator implements Symbol {
    String key;

    MapKeyOperator(String key) {
      this.key = key;
    }

    public Object get() {
      return key;
    }
  }

  /**
   * Result of reducing a key marker with its value; only MapOperator consumes it.
   */
  private static class JsonMapValue implements Symbol {
    String key;
    Object value;

    JsonMapValue(String key, Object value) {
      this.key = key;
      this.value = value;
    }

    public Object get() {
      return value;
    }
  }
}
