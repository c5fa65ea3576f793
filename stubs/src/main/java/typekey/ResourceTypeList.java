// Stands in for the platform's typelist loading: reads the typelist file typelist/<name>.tti from
// the class path (a config metadata folder put on it) and makes one typekey per <typecode>.
package typekey;

import com.elnovio.commons.entity.type2.ITypeListTypeInternal;

import gw.entity.TypeKey;
import gw.internal.gosu.parser.AbstractType;
import gw.internal.gosu.parser.TypeInfo;
import gw.lang.reflect.ITypeInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses the typelist XML in the constructor, matching typecode elements in any namespace and
 * keeping keys in document order; keys not marked retired="true" (any case) also go to the active
 * list, and a duplicate code adds both keys but keeps the later element.
 */
public class ResourceTypeList<T extends TypeKey> extends AbstractType implements ITypeListTypeInternal<T> {
  private final List<T> _all = new ArrayList<>();
  private final List<T> _active = new ArrayList<>();
  private final Map<String, Element> _typecodes = new HashMap<>();

  public ResourceTypeList(String name, Function<String, T> keyFactory) {
    super("typekey." + name, null);
    String resource = "typelist/" + name + ".tti";
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    try (InputStream in = loader.getResourceAsStream(resource)) {
      if (in == null) {
        throw new IllegalStateException("Typelist " + name + " not found: no " + resource + " on the class path");
      }
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      NodeList codes = factory.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagNameNS("*", "typecode");
      for (int i = 0; i < codes.getLength(); i++) {
        Element code = (Element) codes.item(i);
        T key = keyFactory.apply(code.getAttribute("code"));
        _typecodes.put(code.getAttribute("code"), code);
        _all.add(key);
        if (!Boolean.parseBoolean(code.getAttribute("retired"))) {
          _active.add(key);
        }
      }
    } catch (IllegalStateException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException("Typelist " + name + " could not be read from " + resource, e);
    }
  }

  /** The <typecode> element of the code, or null. */
  Element getTypecode(String code) {
    return _typecodes.get(code);
  }

  public List<T> getTypeKeys(boolean includeRetired) {
    return Collections.unmodifiableList(includeRetired ? _all : _active);
  }

  public ITypeInfo getTypeInfo() {
    return new TypeInfo(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), null,
        annotation -> false);
  }
}
