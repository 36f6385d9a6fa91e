package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Player. */
public interface Player extends CommandSender {

	String getName();

	/**
	 * Declared here directly; in Bukkit it comes from Permissible.
	 */
	boolean hasPermission(String node);

	void kickPlayer(String message);

}
