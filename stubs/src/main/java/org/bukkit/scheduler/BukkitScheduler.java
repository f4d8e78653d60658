// Stand-in for the Minecraft server API (see org.bukkit.Server): runs tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    private static class Task {
        final Runnable runnable;
        final long period;
        final boolean async;
        long next;

        Task(Runnable runnable, long next, long period, boolean async) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
            this.async = async;
        }
    }

    /** Runs the task on the tick thread at the next tick. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        schedule(task, 0, 0, false);
    }

    /** A period of 0 runs the task once; async tasks run off the tick thread. */
    void schedule(Runnable runnable, long delay, long period, boolean async) {
        tasks.add(new Task(runnable, currentTick + delay, period, async));
    }

    /** One tick: runs every task that is due. */
    public void tick() {
        for (Task task : tasks) {
            if (task.next > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.next += task.period;
            } else {
                tasks.remove(task);
            }
            if (task.async) {
                async.execute(task.runnable);
            } else {
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        currentTick++;
    }
}
