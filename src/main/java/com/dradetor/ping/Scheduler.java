/*
 * Kicks each online player whose latency is at or above Autokick.Ping unless they hold
 * Ping.Autokickbypass.
 */
package com.dradetor.ping;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Scheduler implements Runnable {
	
	/**
	 * Scheduler task id; 0 until set.
	 */
	private int id;

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		
			for(Player player : Ping.ping.getPlayers().toArray(new Player[0])){
				CraftPlayer cp = (CraftPlayer) player;
				if(cp.getHandle().ping >= Ping.ping.config.getDouble("Autokick.Ping")){
					if(! (cp.hasPermission("Ping.Autokickbypass"))){
						player.kickPlayer(Ping.ping.config.getString("Autokick.Kickmessage"));
						
					}
			      }
			}
			
		}
	
}
