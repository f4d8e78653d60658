/*
 * Handles /lowtpsrestart reload by rereading the plugin's config file. execute lets the same
 * object run when it is registered directly as a Command, delegating to onCommand with itself as
 * the command.
 */
package com.jalrotec.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

// /lowtpsrestart reload: registered through the command map (001) or as the plugin.yml
// command's executor (002, 003).
public class reloadCommand extends Command implements CommandExecutor {

    private final JavaPlugin plugin;

    public reloadCommand(JavaPlugin plugin) {
        super("lowtpsrestart");
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only a single argument, "reload" in any case, reloads; no arguments or extra ones get
        // the usage line.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.reloadConfig();
            sender.sendMessage("LowTPSRestart config reloaded");
        } else {
            sender.sendMessage("Usage: /lowtpsrestart reload");
        }
        // Returning true keeps Bukkit from sending plugin.yml's usage text as well.
        return true;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return onCommand(sender, this, commandLabel, args);
    }
}
