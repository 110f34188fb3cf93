// Stands in for the server itself: loads a plugin from its plugin.yml, keeps the players and runs commands.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.server = this;
    }

    /** Reads plugin.yml from the loader, creates its main class with a command for each one declared, and enables it. */
    public void loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object name : declared.keySet()) commands.put(name.toString(), new PluginCommand(name.toString()));
        }
        Class<?> main = Class.forName(description.get("main").toString(), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, description.get("name").toString()));
        plugin.onEnable();
    }

    public Player addPlayer(String name, String... permissions) {
        Player player = new Player(name, Set.of(permissions), pluginManager, world);
        players.put(name.toLowerCase(Locale.ROOT), player);
        return player;
    }

    public Player getPlayer(String name) {
        // Only exact, case-insensitive names match here; real Bukkit getPlayer also matches the
        // start of an online player's name.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public Inventory createInventory(Object holder, int size, String title) {
        // The holder is dropped here; a real inventory keeps it for getHolder.
        return new Inventory(size, title);
    }

    /** Runs a command line such as "spell Steve" as the sender typed it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // Unlike the real server, the command's plugin.yml permission and aliases are ignored
        // here.
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }
}
