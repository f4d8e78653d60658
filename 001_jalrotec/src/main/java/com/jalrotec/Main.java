/*
 * A Bukkit plugin that watches server TPS and heap usage on a repeating timer. When either value
 * crosses its configured limit, it broadcasts a message, optionally posts a webhook embed and
 * sends a configured console command. onEnable saves the default config, registers a reload
 * command and reads the server name from server.properties for the webhook text. It then schedules
 * the check off the main thread, and sendCommand hands the command back to the main thread.
 * Settings are read from the config on each run, so edited values apply without rescheduling.
 */
package com.jalrotec;

import com.jalrotec.commands.reloadCommand;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin {

    /**
     * Holds the server-name value from server.properties; it stays null if the file cannot be read
     * or lacks the key, and then the webhook text shows "null".
     */
    String name;


    /**
     * The command is not dispatched here, because the checks run on an async thread; runTask
     * queues it for the main server thread on a later tick.
     */
    public void sendCommand(String command) {
        Bukkit.getScheduler().runTask(this, () -> Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command));
    }


    @Override
    public void onEnable() {
        saveDefaultConfig();
        getServer().getCommandMap().register("lowtpsrestart", new reloadCommand(this));
        // Relative path, so it is resolved against the server process's working directory.
        try (InputStream input = new FileInputStream("server.properties")) {
            Properties prop = new Properties();
            // load a properties file
            prop.load(input);
            name = prop.getProperty("server-name");
            if (name == null || name.contains("Unknown Server")) {
                getLogger().warning("Change the \"server-name\" Field in the server.properties file from " +
                        "\"Unknown Server\" to the actual server name for identification");
            }

        } catch (IOException ioe){
            ioe.printStackTrace();
        }

        // Read once at startup, so a changed interval needs a re-enable; taken as seconds and
        // multiplied by 20 ticks per second below, e.g. 30 becomes a 600-tick period.
        int interval = getConfig().getInt("interval");
        BukkitRunnable r = new BukkitRunnable() {
            public void run()
            {

                // Checked on every run, so turning the plugin off pauses checks while the timer
                // keeps running.
                if(!getConfig().getBoolean("enabled")){
                    return;
                }


                double[] recenttps = getServer().getTPS();
                // Uses the first TPS average and rounds it, e.g. 17.6 becomes 18, so limits
                // compare at whole-number precision.
                int tps = (int) Math.round(recenttps[0]);//get tps

                int mintps = getConfig().getInt("lowest-tps");//get tps numerical requirement
                int maxram = getConfig().getInt("highest-ram-usage");//get max ram required to trigger restart

                // get an instance of the Runtime class associated with the current Java application
                Runtime runtime = Runtime.getRuntime();

                // maximum memory
                long maxMemory = runtime.maxMemory();
                // allocated memory
                long totalMemory = runtime.totalMemory();
                // unused memory
                long freeMemory = runtime.freeMemory();
                // used memory
                long usedMemory = totalMemory - freeMemory;

                // Percent of the maximum heap in use, e.g. 3 GiB used of a 4 GiB maximum gives
                // 75.0, compared with highest-ram-usage as a percent.
                double memoryUsage = ((double) usedMemory / maxMemory) * 100;


                // Strictly below: with lowest-tps 15, a rounded TPS of 15 does not trigger.
                if (mintps > tps && getConfig().getBoolean("tps-module")) {
                    // The text "NONE" turns off the broadcast; any other text is parsed as
                    // MiniMessage markup.
                    if (!getConfig().getString("restart-message").equals("NONE")) {
                        MiniMessage mm = MiniMessage.miniMessage();
                        Bukkit.broadcast(mm.deserialize(getConfig().getString("restart-message")));



                    }

                    if (getConfig().getBoolean("webhook-enabled")) {
                        // "WEBHOOK-URL" is treated as an unset URL, so nothing is posted.
                        if (!getConfig().getString("webhook-url").equals("WEBHOOK-URL")) {
                            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
                            LocalDateTime now = LocalDateTime.now();
                            DiscordWebhook webhook = new DiscordWebhook(getConfig().getString("webhook-url"));
                            webhook.addEmbed(new DiscordWebhook.EmbedObject()
                                    .setTitle("Server Restarted Due to low TPS")
                                    .setDescription(name + " Restarted due to having **" + tps + " TPS**")
                                    .setColor(Color.RED)
                                    .setFooter(dtf.format(now), null));
                            try {
                                webhook.execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    sendCommand(getConfig().getString("command-to-be-sent"));
                }


                if (memoryUsage > maxram){
                    // Returning ends this run, but the TPS block above has already finished, so
                    // only the RAM actions are skipped.
                    if (!getConfig().getBoolean("ram-module")){
                        return;
                    }
                    if (!getConfig().getString("restart-message").equals("NONE")) {
                        MiniMessage mm = MiniMessage.miniMessage();
                        Bukkit.broadcast(mm.deserialize(getConfig().getString("restart-message")));



                    }

                    if (getConfig().getBoolean("webhook-enabled")
                            && !getConfig().getString("webhook-url").equals("WEBHOOK-URL")) {
                        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
                        LocalDateTime now = LocalDateTime.now();
                        DiscordWebhook webhook = new DiscordWebhook(getConfig().getString("webhook-url"));
                        webhook.addEmbed(new DiscordWebhook.EmbedObject()
                                .setTitle(name + " Restarted Due to High Ram Usage")
                                .setDescription(name + " Restarted due to using **" + Math.round(memoryUsage) + "%/" + maxram + "**% Max RAM")
                                .setColor(Color.RED)
                                .setFooter(dtf.format(now), null));
                        try {
                            webhook.execute();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    sendCommand(getConfig().getString("command-to-be-sent"));
                }
            }
        };
            // A delay of 0 runs the first check at once.
            r.runTaskTimerAsynchronously(this, 0L, interval * 20);

    }

    @Override
    public void onDisable() {
    }
}
