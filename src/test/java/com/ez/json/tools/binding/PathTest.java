/*
 * Exercises Path on trees built by JsonParser or from empty HashMaps. Paths are dot-separated keys
 * with bracketed list indexes, which parsePath splits into strings and integers. The tests cover
 * reads with an optional class check and a default, where a missing or null value gives the
 * default. They also cover writes that create maps and null-padded lists along the way, clearing,
 * putting into a map or adding to a list at a path, and deepClone.
 */
package com.ez.json.tools.binding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PathTest {

  /**
   * Builds a fresh tree on each call, because several tests mutate the root.
   */
  private static Map tree() {
    return (Map) JsonParser.parseJson("{\"a\":{\"b\":[\"x\",{\"c\":\"y\"}],\"n\":null}}");
  }

  @Test
  void getObjectReadsByPathInAllFiveForms() {
    Map root = tree();
    assertEquals("y", Path.getObject(root, "a.b[1].c", String.class, Path.FLAG_NONE));
    assertEquals("x", Path.getObject(root, "a.b[0]", Object.class, "d", Path.FLAG_NONE));
    assertEquals("d", Path.getObject(root, "a.n", "d", Path.FLAG_NONE));
    // A missing key in the middle of the path gives the default rather than an error.
    assertEquals("d", Path.getObject(root, "a.missing.deeper", String.class, "d", Path.FLAG_NONE));
    // The two-argument form gives null for a missing key.
    assertNull(Path.getObject(root, "zz"));
    assertEquals(root.get("a"), Path.getObject(root, "a", Path.FLAG_NONE));
  }

  @Test
  void longestDottedKeyWinsOverNestedKeys() {
    Map root = tree();
    // The root now holds both "a" and "a.b"; the lookup takes the longer key "a.b" first, then
    // reads c from its map.
    root.put("a.b", JsonParser.parseJson("{\"c\":\"dotted\"}"));
    assertEquals("dotted", Path.getObject(root, "a.b.c"));
  }

  @Test
  void valueOfWrongClassThrowsUnlessFlagged() {
    Map root = tree();
    int ignore = Path.FLAG_GET_IGNORE_MISMATCHED_VALUE_CLASS;
    // a.b is a list, so asking for a String throws even when a default is given; with the ignore
    // flag, the mismatch counts as absent and gives null or the default.
    assertThrows(ClassCastException.class, () -> Path.getObject(root, "a.b", String.class, Path.FLAG_NONE));
    assertThrows(ClassCastException.class, () -> Path.getObject(root, "a.b", String.class, "d", Path.FLAG_NONE));
    assertNull(Path.getObject(root, "a.b", String.class, ignore));
    assertEquals("d", Path.getObject(root, "a.b", String.class, "d", ignore));
  }

  @Test
  void setObjectCreatesContainersAndPadsLists() {
    Map root = new HashMap();
    // Creates map a, then list b padded with two nulls up to index 2, then a map at index 2
    // holding c.
    Path.setObject(root, "a.b[2].c", "v");
    // A null value is stored as an explicit key, as the expected "n":null shows.
    Path.setObject(root, "a.n", null);
    assertEquals(JsonParser.parseJson("{\"a\":{\"b\":[null,null,{\"c\":\"v\"}],\"n\":null}}"), root);
    // A Double value is refused with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> Path.setObject(root, "a.d", 1.5d));
  }

  @Test
  void greedySetJoinsNamesWhileNonGreedyReusesExistingKey() {
    Map root = new HashMap();
    // setProperty joins the names into the single key "x.y", and the list at that key is padded
    // with null up to index 1.
    Path.setProperty(root, "x.y[1]", 5L);
    assertEquals(Arrays.asList(null, 5L), root.get("x.y"));
    // setObject finds the existing "x.y" key and writes into that list instead of nesting x and y,
    // so the root keeps one entry.
    Path.setObject(root, "x.y[0]", 4L);
    assertEquals(Arrays.asList(4L, 5L), root.get("x.y"));
    assertEquals(1, root.size());
  }

  @Test
  void clearObjectRemovesEntriesAndCompactsLists() {
    Map root = tree();
    // Removing index 0 shifts the later element down; clearing a.n removes the key itself; the
    // missing path q.r.s creates nothing.
    Path.clearObject(root, "a.b[0]");
    Path.clearObject(root, "a.n");
    Path.clearObject(root, "q.r.s");
    assertEquals(JsonParser.parseJson("{\"a\":{\"b\":[{\"c\":\"y\"}]}}"), root);
  }

  @Test
  void putObjectMakesTheMapOrPutsIntoTheExistingOne() {
    Map root = new HashMap();
    // The first call creates the maps new and map, and the second puts into that same map.
    Path.putObject(root, "new.map", "k", "v");
    Path.putObject(root, "new.map", "k2", 2L);
    Map expected = new HashMap();
    expected.put("k", "v");
    expected.put("k2", 2L);
    assertEquals(Collections.singletonMap("new", Collections.singletonMap("map", expected)), root);
    // new.map.k holds a String, not a map, so putting into it is refused.
    assertThrows(IllegalArgumentException.class, () -> Path.putObject(root, "new.map.k", "x", "y"));
  }

  @Test
  void addObjectMakesTheListOrAppendsToTheExistingOne() {
    Map root = new HashMap();
    Path.addObject(root, "new.list", "i");
    Path.addObject(root, "new.list", "j");
    assertEquals(Arrays.asList("i", "j"), Path.getObject(root, "new.list"));
    // new.list[0] is the string "i", not a list, so appending to it is refused.
    assertThrows(IllegalArgumentException.class, () -> Path.addObject(root, "new.list[0]", "x"));
  }

  @Test
  void parsePathSplitsKeysAndIndexesAndRejectsBadPaths() {
    // Keys come back as String and indexes as Integer, and a path may begin with an index.
    assertArrayEquals(new Object[] { "a", "b", 2, "c" }, Path.parsePath("a.b[2].c"));
    assertArrayEquals(new Object[] { 0, "x" }, Path.parsePath("[0].x"));
    // Covers an empty path, a doubled dot, a leading dot, a non-numeric index and a space.
    for (String bad : new String[] { "", "a..b", ".a", "a[x]", "a b" }) {
      assertThrows(IllegalArgumentException.class, () -> Path.parsePath(bad), bad);
    }
  }

  @Test
  void deepCloneSharesNoContainer() {
    Map root = new HashMap();
    Path.setObject(root, "a.b[0].c", "v");
    Path.setObject(root, "a.n", 1L);
    Path.setObject(root, "a.z", null);
    // The copy holds new containers at every level, so changing the copy's nested value leaves the
    // root unchanged.
    Map copy = (Map) Path.deepClone(root);
    assertEquals(root, copy);
    assertNotSame(root.get("a"), copy.get("a"));
    Path.setObject(copy, "a.b[0].c", "changed");
    assertEquals("v", Path.getObject(root, "a.b[0].c"));

    Map badKey = new HashMap();
    badKey.put(1, "one");
    // A non-String key or a Double is refused even when nested inside a list.
    assertThrows(IllegalArgumentException.class, () -> Path.deepClone(Arrays.asList(badKey)));
    assertThrows(IllegalArgumentException.class, () -> Path.deepClone(Arrays.asList(1.5d)));
  }
}
