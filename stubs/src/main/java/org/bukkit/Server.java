// Stand-in for the Minecraft server, not the real one: only what the plug-ins call. Its main loads a
// plug-in jar from its plugin.yml, enables it, ticks 20 times a second and reads console commands.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import net.minecraft.server.MinecraftServer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    final PrintStream out;
    final CommandSender console;
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandMap commandMap = new CommandMap();
    private JavaPlugin plugin;
    private volatile boolean running = true;

    /** A server whose folder holds plugins/, printing broadcasts and console output to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = out::println;
        new File(folder, "plugins").mkdirs();
        Arrays.fill(MinecraftServer.getServer().recentTps, 20);
        Bukkit.server = this;
    }

    /** Reads plugin.yml from the loader, creates its main class and enables it. */
    public void load(ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        Map<String, ?> commands = (Map<String, ?>) description.get("commands");
        if (commands != null) {
            commands.keySet().forEach(command -> commandMap.register(name, new PluginCommand(command)));
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name));
        out.println("Enabling " + name);
        plugin.onEnable();
    }

    public void tick() {
        scheduler.tick();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Unregistered words are only printed here: "tps N" sets all three averages, stop or restart
     * disables the plug-in and ends the loop, and true is always returned, unlike Bukkit, which
     * returns false for an unknown command.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Command command = commandMap.getCommand(words[0]);
        if (command != null) {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        if (words[0].equals("tps")) {
            Arrays.fill(MinecraftServer.getServer().recentTps, Double.parseDouble(words[1]));
            return true;
        }
        out.println("Console command: " + commandLine);
        if (running && (words[0].equals("stop") || words[0].equals("restart"))) {
            plugin.onDisable();
            running = false;
        }
        return true;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public double[] getTPS() {
        return MinecraftServer.getServer().recentTps.clone();
    }

    public String getName() {
        return "Stand-in";
    }

    /** Run from the server folder with the plug-in jar's path. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        Thread input = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) {
                String line = in.nextLine();
                if (!line.isBlank()) {
                    server.scheduler.runTask(null, () -> server.dispatchCommand(server.console, line));
                }
            }
        });
        input.setDaemon(true);
        input.start();
        while (server.running) {
            server.tick();
            Thread.sleep(50);
        }
    }
}
