// Stand-in for the Paper server.
package io.papermc.paper.standin;

import java.util.*;

/**
 * Permissions declared in plugin.yml: a default (true, false, op, not op) and children. A sender
 * holds the permissions whose default applies to it, then its own grants, each with its children
 * (a child marked false gets the opposite value); an undeclared permission is held by operators.
 */
public final class StandInPermissions {
  private final Map<String, Declared> declared = new LinkedHashMap<>();

  record Declared(String name, String defaultValue, Map<String, Boolean> children) {
    boolean appliesTo(boolean op) {
      return switch (defaultValue) {
        case "true" -> true;
        case "op" -> op;
        case "not op" -> !op;
        default -> false;
      };
    }
  }

  /** Reads the permissions: section of a plugin.yml. */
  void declare(Map<?, ?> permissions) {
    permissions.forEach((name, details) -> {
      Map<?, ?> permission = details instanceof Map<?, ?> map ? map : Map.of();
      Map<String, Boolean> children = new LinkedHashMap<>();
      Object rawChildren = permission.get("children");
      if (rawChildren instanceof Map<?, ?> map) {
        map.forEach((child, flag) -> children.put(String.valueOf(child).toLowerCase(Locale.ROOT), !(flag instanceof Boolean value) || value));
      } else if (rawChildren instanceof List<?> list) {
        for (Object child : list) children.put(String.valueOf(child).toLowerCase(Locale.ROOT), true);
      }
      String key = String.valueOf(name).toLowerCase(Locale.ROOT);
      Object defaultValue = permission.get("default");
      declared.put(key, new Declared(key, normalize(defaultValue == null ? "op" : String.valueOf(defaultValue)), children));
    });
  }

  private static String normalize(String value) {
    return switch (value.toLowerCase(Locale.ROOT).trim()) {
      case "true" -> "true";
      case "false" -> "false";
      case "op", "isop", "operator", "isoperator", "admin", "isadmin" -> "op";
      case "not op", "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> "not op";
      default -> throw new IllegalArgumentException("'" + value + "' is not a valid permission default");
    };
  }

  Map<String, Boolean> effective(boolean op, Map<String, Boolean> grants) {
    Map<String, Boolean> result = new HashMap<>();
    for (Declared permission : declared.values()) {
      if (permission.appliesTo(op)) apply(result, permission.name(), true);
    }
    grants.forEach((name, value) -> apply(result, name, value));
    return result;
  }

  private void apply(Map<String, Boolean> result, String name, boolean value) {
    Boolean previous = result.put(name, value);
    if (previous != null && previous == value && declared.containsKey(name)) return;
    Declared permission = declared.get(name);
    if (permission != null) permission.children().forEach((child, flag) -> apply(result, child, flag == value));
  }

  boolean has(boolean op, Map<String, Boolean> grants, String name) {
    String key = name.toLowerCase(Locale.ROOT);
    Boolean value = effective(op, grants).get(key);
    if (value != null) return value;
    return !declared.containsKey(key) && op;
  }
}
