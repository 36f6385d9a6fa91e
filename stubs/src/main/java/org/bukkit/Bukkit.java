package org.bukkit;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for Bukkit's static access to the one server. */
public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static BukkitScheduler getScheduler() {
		return server.scheduler;
	}

	public static PluginManager getPluginManager() {
		return server.pluginManager;
	}

	/** A live view, as a kick removes the player from it. */
	public static Collection<? extends Player> getOnlinePlayers() {
		return Collections.unmodifiableList(server.players);
	}

	public static Player getPlayer(String name) {
		for(Player player : server.players){
			if(player.getName().equalsIgnoreCase(name)){
				return player;
			}
		}
		return null;
	}

}
