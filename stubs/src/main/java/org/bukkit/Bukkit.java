// Stand-in for the Minecraft server API (see Server): Bukkit's static calls.
package org.bukkit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    /**
     * Only prints to the server output; Bukkit's version messages players and returns their count.
     */
    public static void broadcastMessage(String message) {
        server.out.println("Broadcast: " + message);
    }

    public static void broadcast(Component message) {
        broadcastMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }
}
