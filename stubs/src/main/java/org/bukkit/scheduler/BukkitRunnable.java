// Stand-in for the Minecraft server API (see org.bukkit.Server): a task a plug-in schedules itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        Bukkit.getScheduler().schedule(this, delay, period, false);
    }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
        Bukkit.getScheduler().schedule(this, delay, period, true);
    }
}
