// Stand-in for Paper's API.
package org.bukkit.permissions;

/** Something that holds permissions. */
public interface Permissible {
  boolean isOp();
  void setOp(boolean value);
  boolean isPermissionSet(String name);
  boolean hasPermission(String name);
}
