// Stand-in for the Minecraft server (see org.bukkit.Server): its recent TPS averages.
package net.minecraft.server;

public class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();

    /** The 1, 5 and 15 minute averages; the console command "tps" sets them. */
    public final double[] recentTps = {20, 20, 20};

    public static MinecraftServer getServer() {
        return SERVER;
    }
}
