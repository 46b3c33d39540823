package net.infonode.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

/**
 * An ObjectInputStream for reading saved docking layouts that only builds objects of the kinds a
 * layout holds: primitives and arrays, and classes of the JDK's lang, util, AWT and Swing
 * packages, of the docking library and of the application. Any other class in the stream is
 * rejected with an InvalidClassException, so a tampered layout cannot make it build others.
 */
public class FilteredObjectInputStream extends ObjectInputStream {

  private static final String[] ALLOWED_PACKAGES = {"java.lang.", "java.util.", "java.awt.", "javax.swing.",
                                                    "net.infonode.", "com.rentazo."};

  private FilteredObjectInputStream(InputStream in) throws IOException {
    super(in);
    setObjectInputFilter(FilteredObjectInputStream::check);
  }

  /**
   * @throws IOException when the stream header cannot be read
   */
  public static FilteredObjectInputStream create(InputStream in) throws IOException {
    return new FilteredObjectInputStream(in);
  }

  private static ObjectInputFilter.Status check(ObjectInputFilter.FilterInfo info) {
    Class<?> c = info.serialClass();
    if (c == null) {
      return ObjectInputFilter.Status.UNDECIDED;
    }
    while (c.isArray()) {
      c = c.getComponentType();
    }
    if (c.isPrimitive()) {
      return ObjectInputFilter.Status.ALLOWED;
    }
    for (String allowed : ALLOWED_PACKAGES) {
      if (c.getName().startsWith(allowed)) {
        return ObjectInputFilter.Status.ALLOWED;
      }
    }
    return ObjectInputFilter.Status.REJECTED;
  }
}
