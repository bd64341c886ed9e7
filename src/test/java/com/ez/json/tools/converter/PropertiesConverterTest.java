/*
 * Checks how PropertiesConverter maps javax.json structures to flat Properties and back.
 * writeToProperties joins object keys and array indexes with dots. It writes strings, booleans and
 * numbers as text, writes null as an empty string, and writes nothing for empty arrays or objects.
 * readFromProperties reverses this, turning numeric segments into array positions, and writing its
 * result back must restore the same properties.
 */
package com.ez.json.tools.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.Properties;

import javax.json.Json;
import javax.json.JsonStructure;

import org.junit.jupiter.api.Test;

class PropertiesConverterTest {

  /**
   * Reads with the standard javax.json reader, so these tests do not depend on JsonParser.
   */
  private static JsonStructure json(String text) {
    return Json.createReader(new StringReader(text)).read();
  }

  private static Properties flatten(String text) {
    Properties p = new Properties();
    PropertiesConverter.writeToProperties(json(text), p);
    return p;
  }

  @Test
  void flattensJsonIntoDottedKeys() {
    Properties p = flatten("{\"a\":[{\"b\":\"x\"},{\"c\":true}],\"n\":null,\"f\":false,\"e\":[],\"o\":{}}");
    Properties expected = new Properties();
    expected.setProperty("a.0.b", "x");
    expected.setProperty("a.1.c", "true");
    expected.setProperty("n", "");
    expected.setProperty("f", "false");
    assertEquals(expected, p);
    // A root array gives keys that start with an index segment, here two levels deep.
    assertEquals("x", flatten("[[\"x\"]]").getProperty("0.0"));
  }

  @Test
  void writesNumbersAsTheirJsonText() {
    // Numbers keep their JSON text, so 2.9 and the value beyond int range come out exactly as
    // written.
    Properties p = flatten("{\"price\":2.9,\"big\":12345678901,\"qty\":7}");
    assertEquals("2.9", p.getProperty("price"));
    assertEquals("12345678901", p.getProperty("big"));
    assertEquals("7", p.getProperty("qty"));
  }

  @Test
  void readsJsonBackFromProperties() {
    Properties p = flatten("{\"a\":[{\"b\":\"x\"},{\"c\":\"y\"}],\"name\":\"n\"}");
    // A key without dots becomes a top-level member when read back.
    p.setProperty("first-name", "Ann");
    JsonStructure js = PropertiesConverter.readFromProperties(p);
    assertEquals(json("{\"a\":[{\"b\":\"x\"},{\"c\":\"y\"}],\"name\":\"n\",\"first-name\":\"Ann\"}"), js);
    Properties again = new Properties();
    PropertiesConverter.writeToProperties(js, again);
    assertEquals(p, again);
  }

  @Test
  void rootArrayGapsAndEmptyProperties() {
    Properties p = new Properties();
    // Empty properties give an empty object.
    assertEquals(json("{}"), PropertiesConverter.readFromProperties(p));
    p.setProperty("0.k", "v");
    p.setProperty("2", "w");
    // Every first segment is numeric, so the root becomes an array, and the missing index 1 is
    // filled with null.
    assertEquals(json("[{\"k\":\"v\"},null,\"w\"]"), PropertiesConverter.readFromProperties(p));
  }
}
