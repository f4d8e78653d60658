// Stand-in for the Minecraft server API (see org.bukkit.Server): who sent a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
