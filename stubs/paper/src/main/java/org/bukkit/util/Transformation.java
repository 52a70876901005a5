// Stand-in for Paper's API.
package org.bukkit.util;

import java.util.Objects;
import org.joml.*;

/** Translation, left rotation, scale and right rotation of a display. */
public class Transformation {
  private final Vector3f translation;
  private final Quaternionf leftRotation;
  private final Vector3f scale;
  private final Quaternionf rightRotation;

  public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
    this(translation, new Quaternionf(leftRotation), scale, new Quaternionf(rightRotation));
  }

  public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
    this.translation = new Vector3f(translation);
    this.leftRotation = new Quaternionf(leftRotation);
    this.scale = new Vector3f(scale);
    this.rightRotation = new Quaternionf(rightRotation);
  }

  public Vector3f getTranslation() { return new Vector3f(translation); }
  public Quaternionf getLeftRotation() { return new Quaternionf(leftRotation); }
  public Vector3f getScale() { return new Vector3f(scale); }
  public Quaternionf getRightRotation() { return new Quaternionf(rightRotation); }

  @Override public boolean equals(Object other) {
    return other instanceof Transformation that && translation.equals(that.translation)
        && leftRotation.equals(that.leftRotation) && scale.equals(that.scale) && rightRotation.equals(that.rightRotation);
  }

  @Override public int hashCode() { return Objects.hash(translation, leftRotation, scale, rightRotation); }

  @Override public String toString() {
    // Only the translation and scale are printed, while Bukkit's string also shows both rotations.
    return "Transformation{translation=" + translation + ", scale=" + scale + "}";
  }
}
