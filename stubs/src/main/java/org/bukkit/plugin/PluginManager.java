package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's PluginManager. */
public class PluginManager {

	private final List<JavaPlugin> plugins = new ArrayList<>();

	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	/** Reads plugin.yml through the loader and creates its main class. */
	public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
		plugin.init(description, Bukkit.getServer());
		plugins.add(plugin);
		return plugin;
	}

	/** The stand-in fires no events. */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
	}

	public void enablePlugin(JavaPlugin plugin) {
		plugin.onEnable();
	}

	/**
	 * Unlike Bukkit, this stub leaves the plugin's scheduled tasks running, so only onDisable can
	 * cancel them.
	 */
	public void disablePlugin(JavaPlugin plugin) {
		plugin.onDisable();
	}

}
