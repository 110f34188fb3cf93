// Stands in for the server's API: an online player, who prints and keeps each message it receives.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;

public class Player implements Entity, CommandSender {
    public final List<String> messages = new ArrayList<>();
    private final String name;
    private final Set<String> permissions;
    private final PluginManager pluginManager;
    private final World world;
    private final Location location = new Location();
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;

    public Player(String name, Set<String> permissions, PluginManager pluginManager, World world) {
        this.name = name;
        this.permissions = permissions;
        this.pluginManager = pluginManager;
        this.world = world;
    }

    @Override
    public void sendMessage(String message) {
        // Colour codes are stripped and each message is kept, which the real Player does not do.
        String text = ChatColor.stripColor(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the listed names count; the real server also grants permissions by their defaults
        // and to operators.
        return permissions.contains(permission);
    }

    @Override
    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(this, top);
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView view = openView;
        openView = null;
        pluginManager.callEvent(new InventoryCloseEvent(view));
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }
}
