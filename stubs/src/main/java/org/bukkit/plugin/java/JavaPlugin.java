/*
 * Bukkit's JavaPlugin also offers getConfig and getDataFolder, which this stub lacks.
 */
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for Bukkit's JavaPlugin. */
public abstract class JavaPlugin {

	private PluginDescriptionFile description;
	private Server server;

	public final void init(PluginDescriptionFile description, Server server) {
		this.description = description;
		this.server = server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Server getServer() {
		return server;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

}
