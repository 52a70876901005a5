// Stand-in for Paper's API.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.ItemStack;

/** A living entity dies; drops and experience may be changed. */
public class EntityDeathEvent extends EntityEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();
  private final List<ItemStack> drops;
  private int dropExp;
  private boolean cancelled;

  public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) { this(entity, drops, 0); }
  public EntityDeathEvent(LivingEntity what, List<ItemStack> drops, int droppedExp) { super(what); this.drops = drops; this.dropExp = droppedExp; }
  @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
  public List<ItemStack> getDrops() { return drops; }
  public int getDroppedExp() { return dropExp; }
  public void setDroppedExp(int exp) { this.dropExp = exp; }
  @Override public boolean isCancelled() { return cancelled; }
  @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
  @Override public HandlerList getHandlers() { return HANDLERS; }
  public static HandlerList getHandlerList() { return HANDLERS; }
}
