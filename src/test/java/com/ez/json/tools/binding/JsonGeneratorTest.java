/*
 * Checks JsonGenerator in both directions. Java maps, lists, integers, longs, doubles,
 * BigDecimals, booleans and nulls, nested at any depth, become JSON text, and generating from the
 * re-parsed text must give an equal value. A second test pins down the inputs it refuses: float
 * values, non-String map keys, Short elements and a null root. It also checks that toJsonString
 * turns such failures into JsonException.
 */
package com.ez.json.tools.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.JsonException;
import javax.json.JsonString;

import org.junit.jupiter.api.Test;

class JsonGeneratorTest {

  @Test
  void generatesJsonFromJavaObjects() {
    // LinkedHashMap keeps insertion order, so the expected string can list the keys as i, l, d, b,
    // t, z, a.
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    m.put("i", 7);
    m.put("l", 12345678901L);
    m.put("d", 1.5d);
    m.put("b", new BigDecimal("2.25"));
    m.put("t", Boolean.TRUE);
    m.put("z", null);
    m.put("a", Arrays.asList("x", null, Arrays.asList(1, 2), Collections.singletonMap("k", "v")));

    String json = JsonGenerator.toJsonString(m);
    assertEquals("{\"i\":7,\"l\":12345678901,\"d\":1.5,\"b\":2.25,\"t\":true,\"z\":null,"
        + "\"a\":[\"x\",null,[1,2],{\"k\":\"v\"}]}", json);
    // Re-parsing gives BigDecimal numbers, so this compares values generated from two different
    // Java number types for the same text.
    assertEquals(JsonGenerator.generate(m), JsonGenerator.generate(JsonParser.parseJson(json)));
    assertEquals("s", ((JsonString) JsonGenerator.generate("s")).getString());
  }

  @Test
  void refusesWhatJsonCannotHold() {
    // A float is refused both as a map value and as a list element, with the same exception type.
    assertThrows(NumberFormatException.class, () -> JsonGenerator.generate(Collections.singletonMap("f", 1.5f)));
    assertThrows(NumberFormatException.class, () -> JsonGenerator.generate(Arrays.asList(1.5f)));
    Map<Object, Object> badKey = new HashMap<Object, Object>();
    badKey.put(1, "one");
    // Only RuntimeException is asserted, so the exact type thrown for an Integer key or a Short
    // element is left open.
    assertThrows(RuntimeException.class, () -> JsonGenerator.generate(badKey));
    assertThrows(RuntimeException.class, () -> JsonGenerator.generate(Arrays.asList((short) 1)));
    assertThrows(IllegalArgumentException.class, () -> JsonGenerator.generate(null));
    // toJsonString wraps any failure in a JsonException
    assertThrows(JsonException.class, () -> JsonGenerator.toJsonString(Arrays.asList(1.5f)));
  }
}
