package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Stand-in for CraftBukkit's player: keeps what it was sent and why it was kicked. */
public class CraftPlayer implements Player {

	private final String name;
	private final EntityPlayer handle = new EntityPlayer();
	private final Set<String> permissions = new HashSet<>();
	public final List<String> messages = new ArrayList<>();
	public String kickMessage;

	public CraftPlayer(String name, int ping, String... permissions) {
		this.name = name;
		handle.ping = ping;
		for(String node : permissions){
			this.permissions.add(node.toLowerCase());
		}
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public String getName() {
		return name;
	}

	/**
	 * This stub records each message and prints it with the player's name; CraftBukkit sends it to
	 * the client instead.
	 */
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(String node) {
		return permissions.contains(node.toLowerCase());
	}

	public void kickPlayer(String message) {
		kickMessage = message;
		Bukkit.getServer().players.remove(this);
		System.out.println(name + " was kicked: " + message);
	}

}
