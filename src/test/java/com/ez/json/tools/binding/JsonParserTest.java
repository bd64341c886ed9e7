/*
 * Checks that JsonParser turns JSON into plain Java values. Objects become maps, arrays become
 * lists and numbers become BigDecimal, while strings, booleans and null stay as they are. The same
 * text is passed as a String, as UTF-8 bytes, as a Reader and as an already-read javax.json value,
 * and all four must give equal results. Further tests fix array order, empty roots, and a
 * JsonException for malformed text.
 */
package com.ez.json.tools.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonException;

import org.junit.jupiter.api.Test;

class JsonParserTest {

  @Test
  void parsesEveryInputFormIntoMapsListsAndValues() {
    // The non-ASCII character checks that text survives each input form, including the UTF-8 byte
    // form.
    String json = "{\"s\":\"caf\u00e9\",\"n\":2.5,\"t\":true,\"z\":null,\"l\":[1,[],{},[\"x\",{\"k\":false}]]}";
    Map<String, Object> expected = new HashMap<String, Object>();
    expected.put("s", "caf\u00e9");
    expected.put("n", new BigDecimal("2.5"));
    expected.put("t", Boolean.TRUE);
    expected.put("z", null);
    // BigDecimal equality also compares scale, so the parsed 1 must come back with scale 0, just
    // as 2.5 must come back with scale 1.
    expected.put("l", Arrays.asList(new BigDecimal(1), Collections.emptyList(), Collections.emptyMap(),
        Arrays.asList("x", Collections.singletonMap("k", Boolean.FALSE))));

    assertEquals(expected, JsonParser.parseJson(json));
    assertEquals(expected, JsonParser.parseJson(json.getBytes(StandardCharsets.UTF_8)));
    assertEquals(expected, JsonParser.parseJson(new StringReader(json)));
    assertEquals(expected, JsonParser.parseJson(Json.createReader(new StringReader(json)).read()));
  }

  @Test
  void keepsArrayOrderAndEmptyRoots() {
    List<?> l = (List<?>) JsonParser.parseJson("[3,2,1,[5,4]]");
    // The string form shows element order, so the descending input order must survive at both
    // levels.
    assertEquals("[3, 2, 1, [5, 4]]", l.toString());
    assertEquals(Collections.emptyMap(), JsonParser.parseJson("{}"));
    assertEquals(Collections.emptyList(), JsonParser.parseJson("[]"));
  }

  @Test
  void textThatIsNotJsonThrowsJsonException() {
    assertThrows(JsonException.class, () -> JsonParser.parseJson("{\"a\":"));
    // A trailing comma in an array is refused in the byte form too.
    assertThrows(JsonException.class, () -> JsonParser.parseJson("[1,]".getBytes(StandardCharsets.UTF_8)));
  }
}
