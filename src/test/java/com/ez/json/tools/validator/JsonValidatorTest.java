/*
 * Checks that JsonValidator.validate accepts well-formed JSON from a String or a Reader and
 * returns false, not an exception, for truncated text, non-JSON, a null String and a trailing
 * comma.
 */
package com.ez.json.tools.validator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class JsonValidatorTest {

  @Test
  void validatesStringsAndReaders() throws Exception {
    assertTrue(JsonValidator.validate("{\"a\":[1,null]}"));
    assertTrue(JsonValidator.validate(new StringReader("[]")));
    assertFalse(JsonValidator.validate("{\"a\":"));
    assertFalse(JsonValidator.validate("not json"));
    // The cast selects the String overload for null.
    assertFalse(JsonValidator.validate((String) null));
    assertFalse(JsonValidator.validate(new StringReader("[1,]")));
  }
}
