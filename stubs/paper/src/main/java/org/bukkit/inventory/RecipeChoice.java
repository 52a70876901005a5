// Stand-in for Paper's API.
package org.bukkit.inventory;

import java.util.*;
import java.util.function.Predicate;
import org.bukkit.Material;

/** What a recipe slot accepts. */
public interface RecipeChoice extends Predicate<ItemStack>, Cloneable {
  ItemStack getItemStack();
  RecipeChoice clone();
  @Override boolean test(ItemStack itemStack);

  /** Any stack of one of the materials. */
  class MaterialChoice implements RecipeChoice {
    private List<Material> choices;

    public MaterialChoice(Material choice) { this(List.of(choice)); }
    public MaterialChoice(Material... choices) { this(Arrays.asList(choices)); }

    public MaterialChoice(List<Material> choices) {
      if (choices == null || choices.isEmpty()) throw new IllegalArgumentException("Must have at least one choice");
      for (Material choice : choices) {
        if (choice == null || choice.isAir()) throw new IllegalArgumentException("Cannot have empty/air choice");
        if (!choice.isItem()) throw new IllegalArgumentException("Cannot have non-item choice " + choice);
      }
      this.choices = new ArrayList<>(choices);
    }

    public List<Material> getChoices() { return List.copyOf(choices); }
    /**
     * The stack always has the first material; Bukkit instead sets its durability to
     * Short.MAX_VALUE when there is more than one choice.
     */
    @Override public ItemStack getItemStack() { return new ItemStack(choices.getFirst()); }
    /**
     * A null stack gives false in this stub, while Bukkit reads its type straight away and so
     * throws a NullPointerException.
     */
    @Override public boolean test(ItemStack itemStack) { return itemStack != null && choices.contains(itemStack.getType()); }

    @Override public MaterialChoice clone() {
      try {
        MaterialChoice copy = (MaterialChoice) super.clone();
        copy.choices = new ArrayList<>(choices);
        return copy;
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
    }

    @Override public boolean equals(Object other) { return other instanceof MaterialChoice that && choices.equals(that.choices); }
    @Override public int hashCode() { return choices.hashCode(); }

    @Override public String toString() {
      return "MaterialChoice{choices=" + choices + "}";
    }
  }

  /** Only stacks similar to one of the given stacks. */
  class ExactChoice implements RecipeChoice {
    private List<ItemStack> choices;

    public ExactChoice(ItemStack stack) { this(List.of(stack)); }
    public ExactChoice(ItemStack... stacks) { this(Arrays.asList(stacks)); }

    public ExactChoice(List<ItemStack> choices) {
      if (choices == null || choices.isEmpty()) throw new IllegalArgumentException("Must have at least one choice");
      this.choices = new ArrayList<>();
      for (ItemStack choice : choices) {
        if (choice == null || choice.getType().isAir()) throw new IllegalArgumentException("Cannot have empty/air choice");
        this.choices.add(choice.clone());
      }
    }

    public List<ItemStack> getChoices() { return List.copyOf(choices); }
    @Override public ItemStack getItemStack() { return choices.getFirst().clone(); }

    @Override public boolean test(ItemStack itemStack) {
      for (ItemStack choice : choices) if (choice.isSimilar(itemStack)) return true;
      return false;
    }

    @Override public ExactChoice clone() {
      try {
        ExactChoice copy = (ExactChoice) super.clone();
        copy.choices = new ArrayList<>(choices);
        return copy;
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
    }

    @Override public boolean equals(Object other) { return other instanceof ExactChoice that && choices.equals(that.choices); }
    @Override public int hashCode() { return choices.hashCode(); }

    @Override public String toString() {
      return "ExactChoice{choices=" + choices + "}";
    }
  }
}
