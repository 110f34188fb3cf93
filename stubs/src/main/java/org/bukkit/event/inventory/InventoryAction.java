// Stands in for the server's API: what a click does with the items.
package org.bukkit.event.inventory;

public enum InventoryAction {
    SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR
}
