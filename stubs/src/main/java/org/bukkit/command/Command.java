// Stand-in for the Minecraft server API (see org.bukkit.Server): a named command.
package org.bukkit.command;

public abstract class Command {
    final String name;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
