/*
 * Runs the plugin end to end. Before each test a fresh Server loads it from plugin.yml into a
 * temporary plugins folder. Tests then dispatch commands as players or the console, and fire
 * click, drag, close and damage events through the plugin manager. Results are read from message
 * lists, inventories, dropped items and the saved config.yml. The helpers share the server and
 * admin fields set in enable, and edit needs the default config.yml that enabling writes.
 */
package me.moshe.main;

import static org.bukkit.event.inventory.InventoryAction.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plugin from its plugin.yml on the stand-in server and drives it as players would. */
class MosheSpellTest {
    // Slots of the default layout.
    static final int DECORATION = 4, ITEM = 11, STONE = 13, SUN = 15, CONFIRM = 22;

    /**
     * JUnit gives each test its own empty folder, so a config.yml changed or saved by one test
     * never reaches another.
     */
    @TempDir
    File plugins;
    Server server;
    Player admin;

    @BeforeEach
    void enable() throws Exception {
        // Building the Server also points Bukkit's static calls at it, so it has to exist before
        // loadPlugin runs onEnable.
        server = new Server(plugins);
        // Reads plugin.yml from the test classpath and enables the plugin, which writes the
        // default config.yml that the first test checks.
        server.loadPlugin(getClass().getClassLoader());
        admin = server.addPlayer("Admin", "moshespell.use", "moshespell.admin");
    }

    Path config() {
        // Server names the data folder after the name in plugin.yml, which this path takes to be
        // MosheSpell.
        return plugins.toPath().resolve("MosheSpell/config.yml");
    }

    static ItemStack item(Material type, int amount, String name, String... lore) {
        ItemStack item = new ItemStack(type, amount);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    static String name(ItemStack item) {
        return item.getItemMeta().getDisplayName();
    }

    String last(Player player) {
        // Messages are kept with colour codes stripped; with no message yet this throws
        // IndexOutOfBoundsException.
        return player.messages.get(player.messages.size() - 1);
    }

    String console(String command) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The console sender prints each reply to System.out, so swapping the stream captures it;
        // the finally block puts it back even if the command throws.
        System.setOut(new PrintStream(printed, true));
        try {
            server.dispatchCommand(server.getConsoleSender(), command);
        } finally {
            System.setOut(out);
        }
        // Several replies come back as one string with line breaks between them; trim removes the
        // final line break.
        return printed.toString().trim();
    }

    Inventory spell(Player player) {
        server.dispatchCommand(player, "spell");
        // Returns the top inventory of whatever view is open after the command; if none opened,
        // getOpenInventory is null and this throws.
        return player.getOpenInventory().getTopInventory();
    }

    void setStone(String subCommand, ItemStack stone) {
        // The sub-command saves the item in the admin's main hand, so the item is placed there
        // first.
        admin.getInventory().setItemInMainHand(stone);
        server.dispatchCommand(admin, "moshespell " + subCommand);
    }

    /** Edits config.yml by hand and reloads it. */
    void edit(String from, String to) throws Exception {
        String text = Files.readString(config());
        // Fails the test when the expected text is missing, instead of leaving the file unchanged;
        // replace then changes every occurrence.
        assertTrue(text.contains(from), from);
        Files.writeString(config(), text.replace(from, to));
        // The plugin only sees the hand edit after this reload, which is sent as the console
        // because the console holds every permission.
        console("moshespell reload");
    }

    boolean click(Player player, int slot, InventoryAction action) {
        // Raw slots 0 to 26 are the GUI, and higher numbers such as 40 fall in the player's own
        // inventory below it. The result is whether a listener cancelled the click.
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), slot, action);
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    boolean drag(Player player, Integer... slots) {
        // Set.of throws if the same slot is given twice.
        InventoryDragEvent event = new InventoryDragEvent(player.getOpenInventory(), Set.of(slots));
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    /** Opens the GUI for the admin, lays the stacks in the item, stone and sun slots and confirms. */
    Inventory upgrade(ItemStack item, ItemStack stones, ItemStack sunStones) {
        Inventory gui = spell(admin);
        gui.setItem(ITEM, item);
        gui.setItem(STONE, stones);
        gui.setItem(SUN, sunStones);
        // The confirm click is expected to be cancelled on every outcome, refusals included.
        assertTrue(click(admin, CONFIRM, SWAP_WITH_CURSOR));
        return gui;
    }

    @Test
    void enableWritesDefaultConfigAndRegistersCommands() {
        assertTrue(Files.isRegularFile(config()));
        // Server answers Unknown command only for names not declared in plugin.yml, so any other
        // reply shows the command is declared.
        assertFalse(console("spell").startsWith("Unknown command"));
        assertFalse(console("moshespell").startsWith("Unknown command"));
    }

    @Test
    void spellOpensTheConfiguredGui() {
        Inventory gui = spell(admin);
        // The config's "&8Upgrade System" arrives with the & turned into the section sign; titles
        // keep colour codes, unlike stored messages.
        assertEquals("\u00a78Upgrade System", admin.getOpenInventory().getTitle());
        // 27 slots are three rows of nine: ITEM 11, STONE 13 and SUN 15 sit in the middle row, and
        // CONFIRM 22 in the bottom one.
        assertEquals(27, gui.getSize());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, gui.getItem(0).getType());
        assertEquals(Material.BOOK, gui.getItem(DECORATION).getType());
        assertEquals("\u00a76How to upgrade", name(gui.getItem(DECORATION)));
        assertEquals(Material.NETHER_STAR, gui.getItem(CONFIRM).getType());
        assertNull(gui.getItem(ITEM));
        assertNull(gui.getItem(STONE));
        assertNull(gui.getItem(SUN));
    }

    @Test
    void spellOpensTheGuiForAnotherPlayer() {
        Player steve = server.addPlayer("Steve");
        // The lower-case steve finds Steve because Server keys players by lower-cased name.
        assertEquals("Opened the upgrade GUI for Steve.", console("spell steve"));
        assertEquals("\u00a78Upgrade System", steve.getOpenInventory().getTitle());
    }

    @Test
    void moshespellWithoutArgumentsShowsTheSetupHelp() {
        server.dispatchCommand(admin, "moshespell");
        assertEquals("=== MosheSpell Admin Setup ===", admin.messages.get(0));
        assertEquals(5, admin.messages.size());
    }

    @Test
    void commandsAreRefused() {
        Player nobody = server.addPlayer("Nobody");
        Player user = server.addPlayer("User", "moshespell.use");
        server.dispatchCommand(nobody, "spell");
        server.dispatchCommand(user, "spell Admin");
        server.dispatchCommand(user, "moshespell reload");
        assertEquals(List.of("You don't have permission to do that."), nobody.messages);
        assertEquals(List.of("You don't have permission to do that.", "You don't have permission to do that."),
                user.messages);
        // Refused commands open nothing: neither the player without permission nor the admin named
        // by the user gets a view.
        assertNull(nobody.getOpenInventory());
        assertNull(admin.getOpenInventory());

        assertEquals("Console usage: /spell <player>", console("spell"));
        assertEquals("That player is not online.", console("spell Ghost"));
        assertTrue(console("moshespell setpower").startsWith("This setup command is for players only."));

        server.dispatchCommand(admin, "moshespell setpower");
        assertEquals("You must hold an item in your hand!", last(admin));
        // An empty main hand is refused for setpower; once an emerald is held, setstone, which is
        // not a sub-command, is reported as unknown.
        admin.getInventory().setItemInMainHand(new ItemStack(Material.EMERALD));
        server.dispatchCommand(admin, "moshespell setstone");
        assertTrue(last(admin).startsWith("Unknown sub-command!"));
    }

    @Test
    void reloadReadsConfigEditedByHand() throws Exception {
        edit("&8Upgrade System", "&5Forge");
        spell(admin);
        // After the reload the title comes from the edited file, with "&5Forge" shown as section
        // sign, 5, Forge.
        assertEquals("\u00a75Forge", admin.getOpenInventory().getTitle());
    }

    @Test
    void setStonesSavesTheHeldItem() {
        setStone("setpower", item(Material.EMERALD, 1, "\u00a7aPower Stone"));
        // A stack with no display name is saved with its material name as the name, as the
        // LAPIS_LAZULI checks below show.
        setStone("setdefense", new ItemStack(Material.LAPIS_LAZULI));
        setStone("setsun", item(Material.AMETHYST_SHARD, 1, "Sun Stone"));
        assertEquals("Successfully set held item as: Sun Stone", last(admin));

        // Loading a fresh FileConfiguration from disk proves the stones reached config.yml, not
        // only the plugin's memory.
        FileConfiguration saved = new FileConfiguration();
        saved.load(config().toFile());
        assertEquals("EMERALD", saved.getString("stones.power.material"));
        assertEquals("\u00a7aPower Stone", saved.getString("stones.power.name"));
        assertEquals("LAPIS_LAZULI", saved.getString("stones.defense.material"));
        assertEquals("LAPIS_LAZULI", saved.getString("stones.defense.name"));
        assertEquals("AMETHYST_SHARD", saved.getString("stones.sun.material"));
        assertEquals("Sun Stone", saved.getString("stones.sun.name"));
    }

    @Test
    void onlyTheInputSlotsTakeClicks() {
        spell(admin);
        // Glass and decoration slots refuse clicks, while the three input slots accept them.
        assertTrue(click(admin, 0, SWAP_WITH_CURSOR));
        assertTrue(click(admin, DECORATION, SWAP_WITH_CURSOR));
        assertFalse(click(admin, ITEM, SWAP_WITH_CURSOR));
        assertFalse(click(admin, STONE, SWAP_WITH_CURSOR));
        assertFalse(click(admin, SUN, SWAP_WITH_CURSOR));
        // In the player's own inventory a plain click passes, but a shift click, which would move
        // the stack into the GUI, is cancelled.
        assertTrue(click(admin, 40, MOVE_TO_OTHER_INVENTORY));
        assertFalse(click(admin, 40, SWAP_WITH_CURSOR));
        // A drag passes only when every slot it touches is an input slot or the player's own
        // inventory; adding glass slot 0 cancels it.
        assertFalse(drag(admin, ITEM, SUN, 40));
        assertTrue(drag(admin, ITEM, 0));
        // Collecting to the cursor gathers matching stacks from the whole view, so it is cancelled
        // even when started from the player's own inventory.
        assertTrue(click(admin, 40, COLLECT_TO_CURSOR));

        // An ordinary 27-slot inventory titled Chest is left alone: nothing there is cancelled.
        admin.openInventory(server.createInventory(null, 27, "Chest"));
        assertFalse(click(admin, 0, SWAP_WITH_CURSOR));
        assertFalse(click(admin, 40, MOVE_TO_OTHER_INVENTORY));
        assertFalse(drag(admin, 0));
    }

    @Test
    void upgradeRaisesTheLevelAndScalesTheLore() throws Exception {
        // Both edited chances are raised to 100 so these upgrades are expected to succeed every
        // run.
        edit("success-chance: 90", "success-chance: 100");
        edit("success-chance: 70", "success-chance: 100");
        setStone("setpower", item(Material.EMERALD, 1, "Power Stone"));
        setStone("setdefense", item(Material.LAPIS_LAZULI, 1, "Defense Stone"));

        ItemStack sword = item(Material.DIAMOND_SWORD, 1, "Blade", "Sharp 3", "\u00a77Damage 25-30", "Damage 15");
        ItemStack stones = item(Material.EMERALD, 3, "Power Stone");
        Inventory gui = upgrade(sword, stones, null);
        assertEquals("Upgrade succeeded! The item is now +1.", last(admin));
        // The sword object is changed in place and stays in the item slot.
        assertSame(sword, gui.getItem(ITEM));
        assertEquals("Blade +1", name(sword));
        // Worked case: "Damage 25-30" at +1 becomes "Damage 26-32" with its grey code kept, while
        // "Sharp 3" and the second damage line stay as they were.
        assertEquals(List.of("Sharp 3", "\u00a77Damage 26-32", "Damage 15"), sword.getItemMeta().getLore());
        // Reaching +1 took one of the three stones, leaving 2 in the same stack.
        assertEquals(2, stones.getAmount());

        ItemStack boots = item(Material.IRON_BOOTS, 1, "Boots +1", "\u00a79Defense 9");
        gui = upgrade(boots, item(Material.LAPIS_LAZULI, 2, "Defense Stone"), null);
        // An existing suffix is replaced, not added to: "Boots +1" becomes "Boots +2", and Defense
        // 9 becomes 10.
        assertEquals("Boots +2", name(boots));
        assertEquals(List.of("\u00a79Defense 10"), boots.getItemMeta().getLore());
        // Reaching +2 takes two stones, so both lapis are used and the slot is emptied.
        assertNull(gui.getItem(STONE));
    }

    @Test
    void failedUpgradeDestroysTheItemUnlessSunStonesBurn() throws Exception {
        // Both chances are set to 0 so these upgrades are expected to fail every run.
        edit("success-chance: 90", "success-chance: 0");
        edit("success-chance: 50", "success-chance: 0");
        setStone("setpower", item(Material.EMERALD, 1, "Power Stone"));
        setStone("setsun", item(Material.AMETHYST_SHARD, 1, "Sun Stone"));

        // Level 1 asks for no sun stones, so they neither burn nor protect.
        ItemStack sun = item(Material.AMETHYST_SHARD, 2, "Sun Stone");
        Inventory gui = upgrade(item(Material.IRON_SWORD, 1, "Blade"), item(Material.EMERALD, 1, "Power Stone"), sun);
        assertEquals("The upgrade failed and the item was destroyed.", last(admin));
        // The failed attempt destroys the sword and also uses up its power stone, emptying both
        // slots.
        assertNull(gui.getItem(ITEM));
        assertNull(gui.getItem(STONE));
        assertEquals(2, sun.getAmount());

        // Level 3 asks for one.
        ItemStack sword = item(Material.IRON_SWORD, 1, "Blade +2");
        gui = upgrade(sword, item(Material.EMERALD, 3, "Power Stone"), sun);
        // With one sun stone burnt, the +2 sword survives the failure unchanged while its three
        // power stones are used up.
        assertSame(sword, gui.getItem(ITEM));
        assertEquals("Blade +2", name(sword));
        assertNull(gui.getItem(STONE));
        assertEquals(1, sun.getAmount());
    }

    @Test
    void upgradeIsRefused() {
        ItemStack power = item(Material.EMERALD, 1, "Power Stone");
        // Each call trips one refusal: an empty item slot, then a stick, then stones not yet set,
        // then the wrong stone, then too few stones, then the maximum level.
        upgrade(null, null, null);
        assertEquals("Put an item in the item slot first.", last(admin));
        upgrade(new ItemStack(Material.STICK), power, null);
        assertEquals("Only swords and armour can be upgraded.", last(admin));
        upgrade(new ItemStack(Material.IRON_SWORD), power, null);
        assertEquals("The upgrade stones have not been set up yet.", last(admin));

        setStone("setpower", item(Material.EMERALD, 1, "Power Stone"));
        setStone("setdefense", item(Material.LAPIS_LAZULI, 1, "Defense Stone"));
        // A helmet wants the defense stone, and a sword the power stone.
        upgrade(new ItemStack(Material.IRON_HELMET), power, null);
        assertEquals("Put Defense Stone in the stone slot.", last(admin));
        // An emerald named Fake Stone is refused, so the stone check looks at the name, not only
        // the material.
        upgrade(new ItemStack(Material.IRON_SWORD), item(Material.EMERALD, 1, "Fake Stone"), null);
        assertEquals("Put Power Stone in the stone slot.", last(admin));
        ItemStack sword = item(Material.IRON_SWORD, 1, "Blade +1");
        upgrade(sword, power, null);
        // Going from +1 to +2 needs 2 stones, so a single stone is refused.
        assertEquals("This level takes 2 stones.", last(admin));
        sword.setItemMeta(item(Material.IRON_SWORD, 1, "Blade +4").getItemMeta());
        // A +4 sword is refused as maximum even though it holds only one stone.
        upgrade(sword, power, null);
        assertEquals("This item is already at the maximum level.", last(admin));
        // No refusal used up the power stone.
        assertEquals(1, power.getAmount());
    }

    @Test
    void closingGivesBackTheInputsAndDropsWhatDoesNotFit() {
        ItemStack sword = new ItemStack(Material.IRON_SWORD);
        ItemStack stones = new ItemStack(Material.EMERALD, 3);
        ItemStack sun = new ItemStack(Material.AMETHYST_SHARD);
        // Slots 0 to 34 hold bread, so the test expects slot 35 as the only free place, and the
        // sword goes there.
        for (int slot = 0; slot < 35; slot++) admin.getInventory().setItem(slot, new ItemStack(Material.BREAD));

        Inventory gui = spell(admin);
        gui.setItem(ITEM, sword);
        gui.setItem(STONE, stones);
        gui.setItem(SUN, sun);
        // Closing fires InventoryCloseEvent through the plugin manager, which is when the plugin
        // gives the inputs back.
        admin.closeInventory();
        assertNull(gui.getItem(ITEM));
        assertNull(gui.getItem(STONE));
        assertNull(gui.getItem(SUN));
        assertSame(sword, admin.getInventory().getItem(35));
        // The stones and sun stone find no room and are dropped in the world, in slot order.
        assertEquals(List.of(stones, sun), admin.getWorld().dropped);
    }

    @Test
    void loreSetsTheDamageOfAHit() {
        // Lore without a Damage line leaves the event's starting 7 damage untouched.
        assertEquals(7, hit(item(Material.IRON_SWORD, 1, "Plain", "Sharp 3")));
        // The first Damage line wins and its colour code is ignored, giving 15, not 99.
        assertEquals(15, hit(item(Material.IRON_SWORD, 1, "Flat", "Sharp", "\u00a7cDamage 15", "Damage 99")));
        for (int i = 0; i < 20; i++) {
            // A range can give any whole value from 25 to 30, so twenty hits are checked against
            // the bounds.
            double damage = hit(item(Material.IRON_SWORD, 1, "Ranged", "Damage 25-30"));
            assertTrue(damage >= 25 && damage <= 30 && damage == Math.floor(damage), "damage " + damage);
        }
    }

    double hit(ItemStack hand) {
        admin.getInventory().setItemInMainHand(hand);
        // The admin is the damager and 7 the starting damage; the plugin reads the admin's main
        // hand.
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(admin, 7);
        server.getPluginManager().callEvent(event);
        return event.getDamage();
    }
}
