// Stands in for the server itself: loads a plugin jar and runs typed commands and player actions.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Console {
    private static final String VERBS = String.join("\n", "join NAME [PERMISSION...]", "/COMMAND [ARGS...]",
            "NAME /COMMAND [ARGS...]", "NAME hold MATERIAL [AMOUNT] [NAME|LORE|LORE...]", "NAME click SLOT [shift]",
            "NAME close", "NAME hit [DAMAGE]", "NAME show");

    /** Started with the plugin jar's path; its data folder is plugins/NAME under the current folder. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server(new File("plugins"));
        URL jar = new File(args[0]).toURI().toURL();
        server.loadPlugin(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank()) run(server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
    }

    private static void run(Server server, String line) {
        String[] words = line.split("\\s+");
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return;
        }
        if (words[0].equals("join") && words.length > 1) {
            server.addPlayer(words[1], Arrays.copyOfRange(words, 2, words.length));
            System.out.println(words[1] + " joined");
            return;
        }
        Player player = server.getPlayer(words[0]);
        if (player == null || words.length < 2) {
            System.out.println(VERBS);
            return;
        }
        InventoryView view = player.getOpenInventory();
        if (words[1].startsWith("/")) {
            server.dispatchCommand(player, line.substring(line.indexOf('/') + 1));
        } else if (words[1].equals("hold") && words.length > 2) {
            player.getInventory().setItemInMainHand(stack(words));
        } else if (words[1].equals("click") && words.length > 2 && view != null) {
            click(server, player, view, Integer.parseInt(words[2]), words.length > 3 && words[3].equals("shift"));
        } else if (words[1].equals("close")) {
            player.closeInventory();
        } else if (words[1].equals("hit")) {
            // Only the event is fired: nothing is struck and no health changes, unlike a real hit
            // on a server.
            EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(player, words.length > 2 ? Double.parseDouble(words[2]) : 1);
            server.getPluginManager().callEvent(hit);
            System.out.println(player.getName() + " dealt " + hit.getDamage() + " damage");
        } else if (words[1].equals("show")) {
            if (view != null) print(ChatColor.stripColor(view.getTitle()) + " slot ", view.getTopInventory(), 0);
            System.out.println("hand: " + player.getInventory().getItemInMainHand());
            print("inventory slot ", player.getInventory(), 1);
        } else {
            System.out.println(VERBS);
        }
    }

    // words: NAME hold MATERIAL [AMOUNT] [name|lore|lore...]
    private static ItemStack stack(String[] words) {
        int next = 3;
        int amount = words.length > next && words[next].matches("\\d+") ? Integer.parseInt(words[next++]) : 1;
        ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()), amount);
        if (words.length > next) {
            String text = String.join(" ", Arrays.copyOfRange(words, next, words.length));
            String[] parts = ChatColor.translateAlternateColorCodes('&', text).split("\\|");
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(parts[0]);
            meta.setLore(Arrays.asList(parts).subList(1, parts.length));
            item.setItemMeta(meta);
        }
        return item;
    }

    // Unless the plugin cancels it, a plain click on a slot of the open view swaps the hand and that slot.
    private static void click(Server server, Player player, InventoryView view, int slot, boolean shift) {
        // A real server swaps the slot with the item on the cursor; here the player's main hand
        // plays the cursor's part.
        InventoryClickEvent event = new InventoryClickEvent(view, slot,
                shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.SWAP_WITH_CURSOR);
        server.getPluginManager().callEvent(event);
        System.out.println(event.isCancelled() ? "click cancelled" : "click not cancelled");
        Inventory top = view.getTopInventory();
        // A shift-click that is not cancelled moves nothing here, whereas a real server moves the
        // stack into the other inventory.
        if (event.isCancelled() || shift || slot >= top.getSize()) return;
        ItemStack hand = player.getInventory().getItemInMainHand();
        player.getInventory().setItemInMainHand(top.getItem(slot));
        top.setItem(slot, hand.getType() == Material.AIR ? null : hand);
    }

    private static void print(String label, Inventory inventory, int from) {
        for (int slot = from; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) System.out.println(label + slot + ": " + inventory.getItem(slot));
        }
    }
}
