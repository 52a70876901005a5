// Stand-in for Paper's API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/** A player acts in an inventory view. */
public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
  private Result result = Result.DEFAULT;

  protected InventoryInteractEvent(InventoryView transaction) { super(transaction); }
  public HumanEntity getWhoClicked() { return getView().getPlayer(); }
  public Result getResult() { return result; }
  public void setResult(Result newResult) { this.result = newResult; }
  @Override public boolean isCancelled() { return result == Result.DENY; }
  /**
   * Uncancelling sets DEFAULT in this stub, while Bukkit sets ALLOW.
   */
  @Override public void setCancelled(boolean toCancel) { result = toCancel ? Result.DENY : Result.DEFAULT; }
}
