// Stand-in for the Minecraft server API (see org.bukkit.Server): runs a plugin.yml command.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
