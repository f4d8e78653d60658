package com.jalrotec;

import com.jalrotec.commands.reloadCommand;

import java.awt.Color;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.server.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin{
    FileConfiguration config;

    // reloadConfig makes a new configuration, so the field the check reads is refreshed with it
    @Override
    public void reloadConfig() {
        super.reloadConfig();
        config = getConfig();
    }

    // Send Command method
    public void sendCommand() {
    getServer().dispatchCommand(Bukkit.getConsoleSender(), config.getString("command-to-be-sent"));
    }

    @Override
    public void onEnable() {
        // Must come before getConfig so the bundled defaults exist on first start.
        saveDefaultConfig();
        config = this.getConfig();
        this.getCommand("lowtpsrestart").setExecutor(new reloadCommand(this));
        // Read only once here, so a changed interval does not alter the running timer's period.
        int interval = config.getInt("interval"); 

        // Bukkit runs this on the main server thread, and the period is in ticks at 20 per second,
        // so an interval of 30 gives 600 ticks. The first run has no delay.
        new BukkitRunnable() {  
            public void run() { 

                // Checked on every run, so disabling takes effect without cancelling the timer.
                if (!config.getBoolean("enabled")) { 
                    return; 
                }  

                // Declare all the Sht
                double[] recenttps = MinecraftServer.getServer().recentTps;
                // Index 0 holds the most recent TPS average. Rounding means 18.6 counts as 19, so
                // a lowest-tps of 19 would not trigger.
                int tps = (int) Math.round(recenttps[0]);
                int mintps = config.getInt("lowest-tps"); 
                int maxram = config.getInt("highest-ram-usage");
                long maxMemory = Runtime.getRuntime().maxMemory();
                long totalMemory = Runtime.getRuntime().totalMemory();      
                long freeMemory = Runtime.getRuntime().freeMemory();     
                long usedMemory = totalMemory - freeMemory;          
                // Fraction of the maximum heap, e.g. 3 GiB used of 4 GiB gives 0.75, compared
                // below as 75 against highest-ram-usage.
                double memoryUsage = (double) usedMemory / maxMemory;
               
                if (mintps > tps && config.getBoolean("tps-module")) { // Getting TPS from minecraft and checking if its too low

                    // Broadcasting this to players (Message in the config file)
                    Bukkit.broadcastMessage(config.getString("restart-message")); 

                    // -----Discord webhook util-----

                    if(config.getBoolean("webhook-enabled")) {
                    // The footer time uses the server's local time zone.
                    DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
                    LocalDateTime now = LocalDateTime.now();  

                    DiscordWebhook webhook = new DiscordWebhook(config.getString("webhook-url"));
                    webhook.addEmbed(new DiscordWebhook.EmbedObject()
                    .setTitle("Server Restarted Due to low TPS")
                    .setDescription(getServer().getName() + " Restarted due to having **" + tps + " TPS**")
                    .setColor(Color.RED)
                    .setFooter(dtf.format(now), null)
                    .setUrl("https://plugins.example/resources/server-monitor"));

                    try {
                        webhook.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    }

                    // running the command in the console
                    sendCommand();   
                }

                // Both checks can pass in one run, so the message, webhook and command may each
                // happen twice.
                if (memoryUsage * 100 > maxram) { // checking if the RAM usage is too high

                    if (!config.getBoolean("ram-module")) { 
                        return; 
                    } // checking if the module is disabled or not

                    // Broadcasting this to players (Message in the config file)
                    Bukkit.broadcastMessage(config.getString("restart-message")); 

                    // -----Discord webhook util-----

                    if(config.getBoolean("webhook-enabled")) {
                    DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
                    LocalDateTime now = LocalDateTime.now();  

                    DiscordWebhook webhook = new DiscordWebhook(config.getString("webhook-url"));
                    webhook.addEmbed(new DiscordWebhook.EmbedObject()
                    .setTitle("Server Restarted Due to High Ram Usage")
                    .setDescription(getServer().getName() + " Restarted due to using **" + Math.round(memoryUsage * 100) + "/" + maxram + "**RAM")
                    .setColor(Color.RED)
                    .setFooter(dtf.format(now), null)
                    .setUrl("https://plugins.example/resources/server-monitor"));

                    try {
                        webhook.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    }

                    // running the command in the console
                    sendCommand();  
                }

            }	 

        }.runTaskTimer(this, 0L, interval * 20); // runs it every x seconds (time in seconds is the "interval" in the config file)
         

    }


    @Override
    public void onDisable() {
        
    }


}
