// Stands in for the maker's schema-registry QualifiedSubject (not on Maven Central): subject contexts.
package io.confluent.kafka.schemaregistry.utils;

public final class QualifiedSubject {

  private QualifiedSubject() {
  }

  /**
   * Gives a context name the form that prefixes a subject: {@code ctx}, {@code .ctx} and
   * {@code :.ctx:} all become {@code :.ctx:}. Null and empty stay as they are.
   */
  public static String normalizeContext(String context) {
    if (context == null || context.isEmpty()) {
      return context;
    }
    String name = context.startsWith(":") ? context.substring(1) : context;
    name = name.endsWith(":") ? name.substring(0, name.length() - 1) : name;
    return ":" + (name.startsWith(".") ? name : "." + name) + ":";
  }
}
