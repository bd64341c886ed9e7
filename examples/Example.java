/*
 * Runs one order document through the library's main steps, all on the same mutable tree that
 * parseJson returns. The text becomes maps and lists, values are read by dotted and indexed paths,
 * with and without a default, and new values are written in place. The tree is then printed back
 * as JSON and flattened into Properties and rebuilt from them. Last, one complete text and one
 * truncated text are checked by the validator.
 */
import java.util.Properties;

import javax.json.JsonStructure;

import com.ez.json.tools.binding.JsonGenerator;
import com.ez.json.tools.binding.JsonParser;
import com.ez.json.tools.binding.Path;
import com.ez.json.tools.converter.PropertiesConverter;
import com.ez.json.tools.validator.JsonValidator;

/**
 * A caller's use of the library: parse, read and write by path, print back, flatten, validate.
 */
public class Example {

  public static void main(String[] args) {
    Object order = JsonParser.parseJson("{\"customer\":{\"name\":\"Ann\"},\"items\":[{\"sku\":\"A1\",\"qty\":2}]}");

    System.out.println("customer name: " + Path.getObject(order, "customer.name", String.class, Path.FLAG_NONE));
    System.out.println("first qty: " + Path.getObject(order, "items[0].qty"));
    // The path is absent, so this prints the default "unknown" rather than null.
    System.out.println("missing city: " + Path.getObject(order, "customer.city", "unknown", Path.FLAG_NONE));

    Path.setObject(order, "customer.city", "Oslo");
    // The list holds only index 0, so writing to index 1 extends it and creates a new map there
    // holding sku B2.
    Path.setObject(order, "items[1].sku", "B2");
    System.out.println("as JSON: " + JsonGenerator.toJsonString(order));

    Properties props = new Properties();
    // generate returns Object, so the cast is needed to reach writeToProperties; the root here is
    // a map, so its generated form is a JSON structure.
    PropertiesConverter.writeToProperties((JsonStructure) JsonGenerator.generate(order), props);
    System.out.println("as properties: " + props);
    System.out.println("back from properties: " + PropertiesConverter.readFromProperties(props));

    System.out.println("valid {\"a\":1}: " + JsonValidator.validate("{\"a\":1}"));
    // The truncated text gives false here instead of an exception.
    System.out.println("valid {\"a\":: " + JsonValidator.validate("{\"a\":"));
  }
}
