/*
 * Runs an item upgrade station on a Bukkit server. A configurable chest GUI takes a sword or
 * armour piece, upgrade stones and optional sun stones, and a confirm click rolls a chance to
 * raise the item's "+N" level and scale the numbers in its lore. loadPluginSettings turns the
 * config's character layout into slot fields that the GUI builder, the click, drag and close
 * listeners and handleUpgrade all read, so it runs before any GUI opens and again on reload. The
 * listeners recognise the GUI only by its view title. A separate damage listener reads the held
 * item's lore to set the damage a player deals.
 */
package me.moshe.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class MosheSpell extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Colour-translated title. The listeners compare every open view's title against it, so any
     * inventory with the same title is handled as this GUI.
     */
    private String guiTitle;
    /**
     * Top-inventory size: raw slots below it are in the GUI and the rest are in the player's own
     * inventory. Bukkit.createInventory needs a multiple of 9 here.
     */
    private int guiSize;
    /**
     * Supplies the success roll in handleUpgrade.
     */
    private final Random random = new Random();

    // Dynamic GUI Slot trackers mapped from config layout
    private int itemSlot = -1;
    /**
     * Like itemSlot, -1 marks a role whose letter is absent from the layout, and a letter used
     * twice keeps its last slot. Only the item, upgrade stone and sun stone slots accept player
     * items.
     */
    private int upgradeStoneSlot = -1;
    private int sunStoneSlot = -1;
    private int confirmSlot = -1;
    /**
     * Slots marked F, which get the configured filler pane when a GUI opens.
     */
    private final List<Integer> fillerSlots = new ArrayList<>();
    /**
     * Maps each slot holding any other layout letter to its configured custom item or to air.
     */
    private final Map<Integer, ItemStack> decorationItems = new HashMap<>();

    @Override
    public void onEnable() {
        // Writes the bundled config only when no config file exists yet.
        saveDefaultConfig();
        // Runs before the listeners are registered, so the slot fields are filled before any event
        // can read them.
        loadPluginSettings();

        // Register commands safely
        registerCommandSafely("spell");
        registerCommandSafely("moshespell");

        // Register events
        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("====================================");
        getLogger().info("MosheSpell Pro v1.3 Enabled Successfully!");
        getLogger().info("====================================");
    }

    /**
     * Reloads the config from disk and rebuilds all layout state. It can be called again at any
     * time because every slot field and collection is reset first.
     */
    private void loadPluginSettings() {
        reloadConfig();
        FileConfiguration config = getConfig();
        guiTitle = color(config.getString("gui.title", "&8Upgrade System"));
        guiSize = config.getInt("gui.size", 27);

        // Reset slots
        itemSlot = -1;
        upgradeStoneSlot = -1;
        sunStoneSlot = -1;
        confirmSlot = -1;
        fillerSlots.clear();
        decorationItems.clear();

        // Parse the GUI layout matrix
        List<String> layout = config.getStringList("gui.layout");
        int currentSlot = 0;
        for (String row : layout) {
            row = row.replace(" ", ""); // Ignore spacing visuals
            for (int i = 0; i < row.length(); i++) {
                // This break exits only the current row's loop. Later rows re-enter and break
                // again at once, so letters beyond guiSize are ignored.
                if (currentSlot >= guiSize) break;
                char c = row.charAt(i);
                
                switch (c) {
                    case 'I': itemSlot = currentSlot; break;
                    case 'S': upgradeStoneSlot = currentSlot; break;
                    case 'P': sunStoneSlot = currentSlot; break;
                    case 'C': confirmSlot = currentSlot; break;
                    case 'F': fillerSlots.add(currentSlot); break;
                    default:
                        // Any other letter, including lowercase letters and digits, looks up
                        // gui.custom-items.<letter>. The five role letters above can never name a
                        // custom item.
                        String customPath = "gui.custom-items." + c;
                        if (config.contains(customPath)) {
                            ItemStack customItem = createCustomGuiItem(customPath);
                            // A custom entry with no material yields null and leaves the slot
                            // empty, unlike an unlisted letter, which stores air.
                            if (customItem != null) {
                                decorationItems.put(currentSlot, customItem);
                            }
                        } else {
                            // Unmapped characters default to transparent/air space
                            decorationItems.put(currentSlot, new ItemStack(Material.AIR));
                        }
                        break;
                }
                currentSlot++;
            }
        }
    }

    /**
     * Builds a decoration from the material, name and lore under the path. matchMaterial accepts
     * loose material names, and an unknown name shows as a barrier. The name defaults to a single
     * space so the item shows no default name.
     */
    private ItemStack createCustomGuiItem(String path) {
        FileConfiguration config = getConfig();
        String matName = config.getString(path + ".material");
        if (matName == null) return null;
        
        Material mat = Material.matchMaterial(matName);
        if (mat == null) mat = Material.BARRIER;

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color(config.getString(path + ".name", " ")));
            List<String> lore = new ArrayList<>();
            for (String line : config.getStringList(path + ".lore")) {
                lore.add(color(line));
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Binds this class as the executor. A command absent from plugin.yml only logs a warning, so
     * the plugin still enables.
     */
    private void registerCommandSafely(String name) {
        PluginCommand cmd = getCommand(name);
        if (cmd != null) {
            cmd.setExecutor(this);
        } else {
            getLogger().warning("Could not register command /" + name + " - Check your plugin.yml!");
        }
    }

    /**
     * Turns & codes into section-sign colour codes. Null becomes an empty string so callers can
     * concatenate the result.
     */
    private String color(String message) {
        if (message == null) return "";
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Reads messages.<key>. An absent key shows "Missing message: <key>" in game rather than
     * failing.
     */
    private String getMsg(String key) {
        return color(getConfig().getString("messages." + key, "Missing message: " + key));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // /spell alone opens the GUI for the sender. /spell <player> also needs moshespell.admin
        // and opens it for the online player that Bukkit.getPlayer matches.
        if (command.getName().equalsIgnoreCase("spell")) {
            if (!sender.hasPermission("moshespell.use")) {
                sender.sendMessage(getMsg("no-permission"));
                return true;
            }

            if (args.length == 0) {
                if (sender instanceof Player player) {
                    openUpgradeGUI(player);
                } else {
                    sender.sendMessage(ChatColor.RED + "Console usage: /spell <player>");
                }
                return true;
            } else {
                if (!sender.hasPermission("moshespell.admin")) {
                    sender.sendMessage(getMsg("no-permission"));
                    return true;
                }
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null) {
                    sender.sendMessage(getMsg("player-not-found"));
                    return true;
                }
                openUpgradeGUI(target);
                sender.sendMessage(getMsg("gui-opened-for-target").replace("%player%", target.getName()));
                return true;
            }
        }

        if (command.getName().equalsIgnoreCase("moshespell")) {
            if (!sender.hasPermission("moshespell.admin")) {
                sender.sendMessage(getMsg("no-permission"));
                return true;
            }

            // reload is checked before the player-only guard so the console can use it.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                loadPluginSettings();
                sender.sendMessage(ChatColor.GREEN + "MosheSpell configuration and GUI reloaded successfully!");
                return true;
            }

            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "This setup command is for players only. Use /moshespell reload from console.");
                return true;
            }

            if (args.length == 0) {
                player.sendMessage(ChatColor.GOLD + "=== MosheSpell Admin Setup ===");
                player.sendMessage(ChatColor.YELLOW + "/moshespell setpower " + ChatColor.GRAY + "- Set custom Power Stone");
                player.sendMessage(ChatColor.YELLOW + "/moshespell setdefense " + ChatColor.GRAY + "- Set custom Defense Stone");
                player.sendMessage(ChatColor.YELLOW + "/moshespell setsun " + ChatColor.GRAY + "- Set custom Sun Stone");
                player.sendMessage(ChatColor.YELLOW + "/moshespell reload " + ChatColor.GRAY + "- Reload config & GUI layout");
                return true;
            }

            // An empty main hand reports AIR here rather than null, hence the type check.
            ItemStack heldItem = player.getInventory().getItemInMainHand();
            if (heldItem.getType() == Material.AIR) {
                player.sendMessage(ChatColor.RED + "You must hold an item in your hand!");
                return true;
            }

            String subCommand = args[0].toLowerCase();
            String configPath;

            if (subCommand.equals("setpower")) {
                configPath = "stones.power";
            } else if (subCommand.equals("setdefense")) {
                configPath = "stones.defense";
            } else if (subCommand.equals("setsun")) {
                configPath = "stones.sun";
            } else {
                player.sendMessage(ChatColor.RED + "Unknown sub-command! Use setpower, setdefense, setsun or reload.");
                return true;
            }

            // Stores the display name exactly as held, colour codes included, because
            // handleUpgrade compares stone names with equals. An unnamed item stores its material
            // name instead.
            String customName = (heldItem.hasItemMeta() && heldItem.getItemMeta().hasDisplayName()) 
                    ? heldItem.getItemMeta().getDisplayName() 
                    : heldItem.getType().name();

            // Writes to the in-memory config, and saveConfig persists it. handleUpgrade reads
            // these paths on every click, so no reload is needed.
            getConfig().set(configPath + ".material", heldItem.getType().name());
            getConfig().set(configPath + ".name", customName);
            saveConfig();

            player.sendMessage(ChatColor.GREEN + "Successfully set held item as: " + ChatColor.RESET + customName);
            return true;
        }

        // Returning false makes Bukkit show the command's usage text from plugin.yml.
        return false;
    }

    /**
     * Builds a fresh inventory on each call from the parsed layout: fillers, then decorations,
     * then the confirm button. The three input slots are left empty.
     */
    public void openUpgradeGUI(Player player) {
        Inventory gui = Bukkit.createInventory(null, guiSize, guiTitle);
        FileConfiguration config = getConfig();

        // Build configured background filler item
        ItemStack filler = new ItemStack(Material.valueOf(config.getString("gui.filler-material", "BLACK_STAINED_GLASS_PANE")));
        var fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.setDisplayName(" ");
            filler.setItemMeta(fillerMeta);
        }

        // Fill parsed filler slot coordinates
        for (int slot : fillerSlots) {
            // Slots were already capped at guiSize during parsing, and this check keeps the same
            // bound.
            if (slot < guiSize) gui.setItem(slot, filler);
        }

        // Fill decorative custom slots matching config map matrix
        for (Map.Entry<Integer, ItemStack> entry : decorationItems.entrySet()) {
            if (entry.getKey() < guiSize) {
                gui.setItem(entry.getKey(), entry.getValue());
            }
        }

        // Build the confirmation gatekeeper indicator
        if (confirmSlot != -1 && confirmSlot < guiSize) {
            ItemStack button = new ItemStack(Material.valueOf(config.getString("gui.confirm-button.material", "NETHER_STAR")));
            var btnMeta = button.getItemMeta();
            if (btnMeta != null) {
                btnMeta.setDisplayName(color(config.getString("gui.confirm-button.name", "&b&lClick to Upgrade!")));
                List<String> btnLore = new ArrayList<>();
                for (String line : config.getStringList("gui.confirm-button.lore")) {
                    btnLore.add(color(line));
                }
                btnMeta.setLore(btnLore);
                button.setItemMeta(btnMeta);
            }
            gui.setItem(confirmSlot, button);
        }

        player.openInventory(gui);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only views with this exact title are handled; all others pass through untouched.
        if (!event.getView().getTitle().equals(guiTitle)) return;

        // A double-click would gather matching filler and decoration items too.
        if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR) event.setCancelled(true);

        // Raw slots number the top GUI first, from 0 to guiSize-1, and then the player's
        // inventory. A click outside the window has raw slot -999, so it lands in the first branch
        // and is cancelled.
        int rawSlot = event.getRawSlot();

        if (rawSlot < guiSize) {
            // Every GUI slot except the three inputs is locked, which keeps the fillers,
            // decorations and button in place.
            if (rawSlot != itemSlot && rawSlot != upgradeStoneSlot && rawSlot != sunStoneSlot) {
                event.setCancelled(true);
            }

            // The confirm slot is also locked, and clicking it runs the upgrade against this same
            // inventory. The confirmSlot check keeps an absent button from matching any raw slot.
            if (rawSlot == confirmSlot && confirmSlot != -1) {
                event.setCancelled(true);
                handleUpgrade((Player) event.getWhoClicked(), event.getInventory());
            }
        } else if (event.isShiftClick()) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!event.getView().getTitle().equals(guiTitle)) return;

        // As with clicks, only the three input slots of the GUI take dragged items.
        for (int rawSlot : event.getRawSlots()) {
            // A single locked slot among the dragged slots cancels the whole drag.
            if (rawSlot < guiSize && rawSlot != itemSlot && rawSlot != upgradeStoneSlot && rawSlot != sunStoneSlot) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!event.getView().getTitle().equals(guiTitle)) return;
        Inventory gui = event.getInventory();
        Player player = (Player) event.getPlayer();

        // Anything left in the inputs goes back to the player. addItem returns the stacks that did
        // not fit, keyed by index, and those are dropped at the player's feet so nothing is lost
        // on close.
        int[] activeSlots = {itemSlot, upgradeStoneSlot, sunStoneSlot};
        for (int slot : activeSlots) {
            if (slot != -1 && slot < guiSize) {
                ItemStack item = gui.getItem(slot);
                if (item != null && item.getType() != Material.AIR) {
                    player.getInventory().addItem(item).values().forEach(left -> 
                        player.getWorld().dropItemNaturally(player.getLocation(), left)
                    );
                    // Emptying the slot keeps the stack from also staying in the GUI once it has
                    // been handed back.
                    gui.setItem(slot, null);
                }
            }
        }
    }

    /**
     * Checks the inputs in a fixed order; each failed check sends one message and leaves the GUI
     * as it was. After the checks pass, it rolls once. Stones are taken on success and failure
     * alike, and on failure the item is destroyed unless sun stone protection applied.
     */
    private void handleUpgrade(Player player, Inventory gui) {
        FileConfiguration config = getConfig();

        if (itemSlot == -1 || upgradeStoneSlot == -1) {
            player.sendMessage(ChatColor.RED + "GUI layout error: Missing Item slot or Upgrade stone slot in layout!");
            return;
        }

        ItemStack item = gui.getItem(itemSlot);
        ItemStack stones = gui.getItem(upgradeStoneSlot);
        ItemStack sunStones = (sunStoneSlot != -1) ? gui.getItem(sunStoneSlot) : null;

        if (item == null || item.getType() == Material.AIR) {
            player.sendMessage(getMsg("insert-item-error"));
            return;
        }

        String materialName = item.getType().name();
        // The item's kind is read from its material's enum name. DIAMOND_SWORD is a weapon and
        // needs a power stone, IRON_BOOTS is armour and needs a defense stone, and anything else,
        // axes and bows included, is refused.
        boolean isWeapon = materialName.contains("SWORD");
        boolean isArmor = materialName.contains("HELMET") || materialName.contains("CHESTPLATE") ||
                          materialName.contains("LEGGINGS") || materialName.contains("BOOTS");

        if (!isWeapon && !isArmor) {
            player.sendMessage(getMsg("invalid-item-type"));
            return;
        }

        String prefix = isWeapon ? "stones.power" : "stones.defense";
        String reqType = config.getString(prefix + ".material");
        String reqName = config.getString(prefix + ".name");

        if (reqType == null || reqName == null) {
            player.sendMessage(getMsg("stones-not-configured"));
            return;
        }

        // reqType is the enum name written by the setup command; valueOf throws
        // IllegalArgumentException if the config holds anything else.
        Material stoneMaterial = Material.valueOf(reqType);

        // A stone must match both the material and the exact display name, colours included. A
        // stack with no meta never counts.
        if (stones == null || stones.getType() != stoneMaterial || !stones.hasItemMeta() ||
                !stones.getItemMeta().getDisplayName().equals(reqName)) {
            player.sendMessage(getMsg("missing-upgrade-stone").replace("%stone%", reqName));
            return;
        }

        // For example, an item named "Blade +3" is at level 3, so level 4 is attempted and the
        // config must hold levels.4. Without that entry the item is treated as max level.
        int currentLevel = getCurrentLevel(item);
        int nextLevel = currentLevel + 1;

        if (!config.contains("levels." + nextLevel)) {
            player.sendMessage(getMsg("max-level-reached"));
            return;
        }

        // Defaults apply when a level entry omits a key: one upgrade stone, no sun stones and a 50
        // percent chance.
        int reqStonesCount = config.getInt("levels." + nextLevel + ".upgrade-stones", 1);
        int reqSunCount = config.getInt("levels." + nextLevel + ".sun-stones", 0);
        double chance = config.getDouble("levels." + nextLevel + ".success-chance", 50.0);

        // Only the upgrade stone amount blocks the upgrade. A short or missing sun stone stack
        // just means no protection.
        if (stones.getAmount() < reqStonesCount) {
            player.sendMessage(getMsg("insufficient-stones").replace("%amount%", String.valueOf(reqStonesCount)));
            return;
        }

        // Protection applies only when the level asks for at least one sun stone and the sun slot
        // holds enough correctly named ones. With sun-stones at 0 the sun slot is ignored and
        // nothing in it is used.
        boolean hasSunStoneRequirement = false;
        String sunTypeName = config.getString("stones.sun.material");
        String sunName = config.getString("stones.sun.name");

        if (sunTypeName != null && sunName != null && sunStones != null && sunStoneSlot != -1) {
            Material sunMaterial = Material.valueOf(sunTypeName);
            if (sunStones.getType() == sunMaterial && sunStones.hasItemMeta() &&
                    sunStones.getItemMeta().getDisplayName().equals(sunName) && sunStones.getAmount() >= reqSunCount) {
                if (reqSunCount > 0) {
                    hasSunStoneRequirement = true;
                }
            }
        }

        // nextDouble returns a value in [0,1), so the roll falls in [0,100). With chance 75, a
        // roll of 75.0 or less succeeds; chance 100 always succeeds, and chance 0 succeeds only on
        // a roll of exactly 0.
        double resultRoll = random.nextDouble() * 100.0;
        if (resultRoll <= chance) {
            // The item in the slot is changed in place. On both outcomes the stones are taken
            // after the level check, not before it.
            updateItem(item, nextLevel);
            player.sendMessage(getMsg("upgrade-success").replace("%level%", String.valueOf(nextLevel)));
            decreaseItemAmount(gui, upgradeStoneSlot, reqStonesCount);
            if (hasSunStoneRequirement) {
                decreaseItemAmount(gui, sunStoneSlot, reqSunCount);
            }
        } else {
            decreaseItemAmount(gui, upgradeStoneSlot, reqStonesCount);
            if (hasSunStoneRequirement) {
                decreaseItemAmount(gui, sunStoneSlot, reqSunCount);
                // This failure text is fixed in the code rather than read from messages.
                player.sendMessage(color("&e&lUPGRADE FAILED! &cהשדרוג נכשל, אך אבן השמש שלך נשרפה והגנה על החפץ משבירה!"));
            } else {
                // Without protection a failure removes the item from the GUI, so it is not
                // returned when the GUI closes.
                gui.setItem(itemSlot, null);
                player.sendMessage(getMsg("upgrade-failed"));
            }
        }
    }

    /**
     * Takes amountToDecrease from the stack in place. For example, 5 stones minus 3 leaves 2,
     * while taking 3 or more from 3 clears the slot so no zero-sized stack remains.
     */
    private void decreaseItemAmount(Inventory gui, int slot, int amountToDecrease) {
        ItemStack stack = gui.getItem(slot);
        if (stack == null) return;
        int newAmount = stack.getAmount() - amountToDecrease;
        if (newAmount <= 0) {
            gui.setItem(slot, null);
        } else {
            stack.setAmount(newAmount);
        }
    }

    /**
     * Renames the item to its new level and raises the first lore line that matches a configured
     * prefix. For example, "Blade +2" becomes "Blade +3", and an unnamed DIAMOND_SWORD becomes
     * "DIAMOND_SWORD +1".
     */
    private void updateItem(ItemStack item, int level) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        String name = (meta.hasDisplayName()) ? meta.getDisplayName() : item.getType().name();

        // Cuts everything from the last plus sign onward, so the old level suffix is replaced
        // rather than stacked.
        if (name.contains("+")) {
            name = name.substring(0, name.lastIndexOf("+")).trim();
        }

        meta.setDisplayName(name + " +" + level);

        if (meta.hasLore() && meta.getLore() != null) {
            List<String> lore = meta.getLore();
            List<String> prefixes = getConfig().getStringList("lore-detection.prefixes");
            // The factor uses the new level and is applied to the value already in the lore, so
            // gains compound. For example, level 3 with a per-level value of 0.05 gives a factor
            // of 1.15.
            double multiplierIncrease = 1.0 + (level * getConfig().getDouble("lore-detection.multiplier-per-level", 0.05));

            for (int i = 0; i < lore.size(); i++) {
                String rawLine = lore.get(i);
                // Colour codes are stripped before matching and number parsing, so codes inside
                // the text cannot hide a prefix or its digits.
                String cleanLine = ChatColor.stripColor(color(rawLine));

                boolean matches = false;
                for (String prefix : prefixes) {
                    if (cleanLine.toLowerCase().contains(prefix.toLowerCase())) {
                        matches = true;
                        break;
                    }
                }

                // The breaks below mean only the first matching line that contains a number
                // changes per upgrade. A matching line with no digits lets the scan continue.
                if (matches) {
                    // Try range matches e.g. 25-30 Damage
                    Pattern rangePattern = Pattern.compile("(\\d+)-(\\d+)");
                    Matcher rangeMatcher = rangePattern.matcher(cleanLine);
                    if (rangeMatcher.find()) {
                        String min = rangeMatcher.group(1);
                        String max = rangeMatcher.group(2);
                        String originalRange = min + "-" + max;
                        
                        int minInt = Integer.parseInt(min);
                        int maxInt = Integer.parseInt(max);
                        
                        // Math.round rounds halves up. At factor 1.15, the range 25-30 gives 28.75
                        // and 34.5, which are written back as 29-35.
                        String incMin = String.valueOf((int)Math.round(minInt * multiplierIncrease));
                        String incMax = String.valueOf((int)Math.round(maxInt * multiplierIncrease));
                        String updatedRange = incMin + "-" + incMax;

                        // Replace logic preserving chat colors
                        String updatedLine = rawLine.replaceFirst(Pattern.quote(originalRange), updatedRange);
                        lore.set(i, updatedLine);
                        break;
                    }

                    // Try standard static values e.g. 15 Defense
                    Pattern singlePattern = Pattern.compile("(\\d+)");
                    Matcher singleMatcher = singlePattern.matcher(cleanLine);
                    if (singleMatcher.find()) {
                        String numStr = singleMatcher.group(1);
                        int numInt = Integer.parseInt(numStr);
                        // For example, at factor 1.10, "15 Defense" gives 16.5, which is written
                        // back as "17 Defense".
                        String incNum = String.valueOf((int)Math.round(numInt * multiplierIncrease));
                        
                        // A digit right after a color code character is the code, not the number.
                        String updatedLine = rawLine.replaceFirst("(?<![&\u00a7])" + numStr, incNum);
                        lore.set(i, updatedLine);
                        break;
                    }
                }
            }
            meta.setLore(lore);
        }

        item.setItemMeta(meta);
    }

    /**
     * Reads the level as the integer after the last plus sign, so "Blade +3" is level 3. An item
     * with no name or no plus sign, or whose suffix does not parse (such as "Blade +x"), counts as
     * level 0.
     */
    private int getCurrentLevel(ItemStack item) {
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return 0;
        String name = item.getItemMeta().getDisplayName();
        if (!name.contains("+")) return 0;
        try {
            String sub = name.substring(name.lastIndexOf("+") + 1).trim();
            return Integer.parseInt(sub);
        } catch (Exception e) {
            return 0;
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) return;
        ItemStack handItem = player.getInventory().getItemInMainHand();
        if (handItem == null || !handItem.hasItemMeta() || !handItem.getItemMeta().hasLore()) return;

        List<String> lore = handItem.getItemMeta().getLore();
        List<String> prefixes = getConfig().getStringList("lore-detection.prefixes");

        for (String rawLine : lore) {
            String cleanLine = ChatColor.stripColor(color(rawLine));
            boolean matches = false;
            for (String prefix : prefixes) {
                if (cleanLine.toLowerCase().contains(prefix.toLowerCase())) {
                    matches = true;
                    break;
                }
            }

            if (matches) {
                // Look for ranges like "25-40 Damage"
                Pattern rangePattern = Pattern.compile("(\\d+)-(\\d+)");
                Matcher rangeMatcher = rangePattern.matcher(cleanLine);
                if (rangeMatcher.find()) {
                    int min = Integer.parseInt(rangeMatcher.group(1));
                    int max = Integer.parseInt(rangeMatcher.group(2));
                    // nextInt's upper bound is exclusive, hence max + 1. For example, 25-40 gives
                    // a whole number from 25 to 40 inclusive. The range needs min no greater than
                    // max.
                    double randomDamage = ThreadLocalRandom.current().nextInt(min, max + 1);
                    event.setDamage(randomDamage);
                    return;
                }

                // Look for standard values like "Sharpness 15"
                Pattern singlePattern = Pattern.compile("(\\d+)");
                Matcher singleMatcher = singlePattern.matcher(cleanLine);
                if (singleMatcher.find()) {
                    // Only the first run of digits is used, so "Sharpness 15" deals exactly 15.
                    double staticDamage = Double.parseDouble(singleMatcher.group(1));
                    event.setDamage(staticDamage);
                    return;
                }
            }
        }
    }
}
