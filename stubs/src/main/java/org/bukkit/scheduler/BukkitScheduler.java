package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's scheduler: repeating tasks on the main thread, one tick at a time. */
public class BukkitScheduler {

	private static class Task {
		Runnable runnable;
		long next;
		long period;
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private long ticks;
	private int lastId;

	/**
	 * The plugin argument is ignored here; Bukkit ties each task to its plugin.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.runnable = runnable;
		task.next = ticks + delay;
		task.period = period;
		tasks.put(++lastId, task);
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void tick() {
		for(Task task : tasks.values()){
			if(task.next <= ticks){
				task.runnable.run();
				task.next += task.period;
			}
		}
		ticks++;
	}

}
