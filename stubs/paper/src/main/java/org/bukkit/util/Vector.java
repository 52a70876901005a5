// Stand-in for Paper's API.
package org.bukkit.util;

/** A mutable 3D vector. */
public class Vector implements Cloneable {
  protected double x;
  protected double y;
  protected double z;

  public Vector() {
  }

  public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

  public Vector add(Vector vec) {
    x += vec.x;
    y += vec.y;
    z += vec.z;
    return this;
  }

  public Vector subtract(Vector vec) {
    x -= vec.x;
    y -= vec.y;
    z -= vec.z;
    return this;
  }

  public Vector multiply(double m) {
    x *= m;
    y *= m;
    z *= m;
    return this;
  }

  public Vector normalize() {
    double length = length();
    x /= length;
    y /= length;
    z /= length;
    return this;
  }

  public double length() { return Math.sqrt(lengthSquared()); }
  public double lengthSquared() { return x * x + y * y + z * z; }
  public double getX() { return x; }
  public Vector setX(double x) { this.x = x; return this; }
  public double getY() { return y; }
  public Vector setY(double y) { this.y = y; return this; }
  public double getZ() { return z; }
  public Vector setZ(double z) { this.z = z; return this; }

  @Override public Vector clone() {
    try {
      return (Vector) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override public boolean equals(Object other) {
    // Any Vector subclass can be equal here, while Bukkit also requires both objects to be of the
    // same class, so a BlockVector never equals a plain Vector.
    return other instanceof Vector that && Math.abs(x - that.x) < 1e-6 && Math.abs(y - that.y) < 1e-6
        && Math.abs(z - that.z) < 1e-6;
  }

  @Override public int hashCode() { return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z); }
  @Override public String toString() { return x + "," + y + "," + z; }
}
