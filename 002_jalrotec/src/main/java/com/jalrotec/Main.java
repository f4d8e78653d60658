/*
 * Watches server health on a repeating timer and broadcasts a message and runs a configured
 * console command when ticks per second fall below a threshold or heap use exceeds a percentage.
 * onEnable first calls reloadConfig, registers the command executor and then schedules the check.
 * Apart from the interval, the task reads every setting from the shared config field on each run,
 * so replacing that field changes behaviour without rescheduling.
 */
package com.jalrotec;

import com.jalrotec.commands.reloadCommand;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.minecraft.server.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin {

    /**
     * Set by reloadConfig and read by sendCommand and the timer task.
     */
    FileConfiguration config;

    public void reloadConfig() {
        //create folder, create file, write to it
        new File(getDataFolder().getAbsolutePath()).mkdir();
        // This local shadows the field and names the file; the field is only assigned after
        // loading.
        File config = new File(getDataFolder().getAbsolutePath() + "/config.yml");
        try {
            // createNewFile returns true only when the file did not exist, so defaults are written
            // once and existing settings are kept.
            if(config.createNewFile()) {
                FileWriter fw = new FileWriter(config);
                fw.write("enabled: true\n");
                fw.write("tps-module: true   #if server should restart when tps is low\n");
                fw.write("ram-module: true   #if server should restart when ram usage\n");
                fw.write("lowest-tps: 5   #  lowest tps to trigger server restart\n");
                fw.write("highest-ram-usage: 90   # percentage of ram being used from total amount\n");
                fw.write("interval: 5   # time between tps checks in seconds\n");
                fw.write("restart-message: '§c[§eLow TPS Restart§c]§r §lServer Restarting due to low TPS/Memory'   #  restart message that gets broadcasted when server restarts\n");
                fw.write("command-to-be-sent: restart   # command to be executed when tps is below the one specified\n");
                fw.flush();
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Loads the file whether it was just written or already present.
        this.config = YamlConfiguration.loadConfiguration(config);
    }

    public void sendCommand() {
        getServer().dispatchCommand(Bukkit.getConsoleSender(), config.getString("command-to-be-sent"));
    }

    @Override
    public void onEnable() {
        //      Prepare config
        this.reloadConfig();
        //      Register Command
        getCommand("lowtpsrestart").setExecutor(new reloadCommand(this));

        // Seconds, multiplied by 20 to get ticks when scheduling, so 5 gives a 100-tick period; it
        // is read only here, so a reload does not change it.
        int interval = config.getInt("interval");
        //      runs every interval && if plugin is enabled(with config value)
        BukkitRunnable br = new BukkitRunnable() {
            @Override
            public void run() {
                boolean enabled = config.getBoolean("enabled");
                if(!enabled) {
                    return;
                }
//          store tps and config values in variables
                double[] recenttps = MinecraftServer.getServer().recentTps;
                // Uses the first recent average, rounded: 4.6 becomes 5, and with lowest-tps 5 the
                // check 5 > 5 is false, so nothing happens.
                int tps = (int) Math.round(recenttps[0]);

                int mintps = config.getInt("lowest-tps");
                int maxram = config.getInt("highest-ram-usage");

//          memory usage as a fraction of the maximum heap
                long maxMemory = Runtime.getRuntime().maxMemory();
                long totalMemory = Runtime.getRuntime().totalMemory();
                long freeMemory = Runtime.getRuntime().freeMemory();
                long usedMemory = totalMemory - freeMemory;
                // Usage is measured against the maximum heap, not the currently allocated one: 3
                // GB used of a 4 GB maximum gives 0.75, which is 75 percent.
                double memoryUsage = (double) usedMemory / maxMemory;

                if(mintps > tps) {
//              only act if tps-module is enabled
                    boolean tpsenabled = config.getBoolean("tps-module");
                    if (tpsenabled) {
//              broadcast Message and sent command
                        Bukkit.broadcastMessage(config.getString("restart-message"));
                        sendCommand();
                    }
                }
                // Independent of the TPS check, so when both conditions hold in one run the
                // message and command are sent twice.
                if((memoryUsage * 100.0) > maxram) {
//              if ram-module is no enabled stop
                    boolean ramenabled = config.getBoolean("ram-module");
                    if (!ramenabled) {
                        return;
                    }
//              broadcast Message and sent command
                    Bukkit.broadcastMessage(config.getString("restart-message"));
                    sendCommand();
            }
        }
    };
//          schedule br runnable
        br.runTaskTimer( this, 0, interval * 20);
    }

    @Override
    public void onDisable() {
//      Plugin disabled
    }
}
