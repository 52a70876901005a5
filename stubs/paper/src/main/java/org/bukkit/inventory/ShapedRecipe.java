// Stand-in for Paper's API.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.*;

/** A recipe of up to 3x3 symbols, each standing for a recipe choice. */
public class ShapedRecipe implements Recipe, Keyed {
  private final NamespacedKey key;
  private final ItemStack output;
  private String[] rows = new String[0];
  private Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();
  private String group = "";

  public ShapedRecipe(NamespacedKey key, ItemStack result) {
    if (key == null) throw new IllegalArgumentException("key cannot be null");
    if (result == null || result.getType().isAir()) throw new IllegalArgumentException("Recipe must have non-AIR result.");
    this.key = key;
    this.output = result.clone();
  }

  /** Sets the rows (1-3, all 1-3 long and equal); symbols no longer used lose their ingredient. */
  public ShapedRecipe shape(String... shape) {
    if (shape == null || shape.length < 1 || shape.length > 3) {
      throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
    }
    int width = -1;
    for (String row : shape) {
      if (row == null || row.isEmpty() || row.length() > 3) {
        throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters, not " + row);
      }
      if (width != -1 && width != row.length()) throw new IllegalArgumentException("Crafting recipes must be rectangular");
      width = row.length();
    }
    Map<Character, RecipeChoice> next = new LinkedHashMap<>();
    for (String row : shape) {
      for (char symbol : row.toCharArray()) {
        if (symbol != ' ') next.put(symbol, ingredients.get(symbol));
      }
    }
    this.rows = shape.clone();
    this.ingredients = next;
    return this;
  }

  public ShapedRecipe setIngredient(char key, Material ingredient) { return setIngredient(key, new RecipeChoice.MaterialChoice(ingredient)); }

  public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
    if (!ingredients.containsKey(key)) throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
    ingredients.put(key, ingredient);
    return this;
  }

  public String[] getShape() { return rows.clone(); }

  /** Symbol to choice; a symbol without an ingredient maps to null. */
  public Map<Character, RecipeChoice> getChoiceMap() {
    Map<Character, RecipeChoice> copy = new LinkedHashMap<>();
    ingredients.forEach((symbol, choice) -> copy.put(symbol, choice == null ? null : choice.clone()));
    return copy;
  }

  public String getGroup() { return group; }
  /**
   * A null group becomes the empty string in this stub, whereas Bukkit rejects null with an
   * IllegalArgumentException.
   */
  public void setGroup(String group) { this.group = group == null ? "" : group; }
  @Override public ItemStack getResult() { return output.clone(); }
  @Override public NamespacedKey getKey() { return key; }
}
