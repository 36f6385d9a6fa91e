package net.minecraft.server.v1_8_R3;

/** Stand-in for the 1.8 server's player entity: only the ping in ms. */
public class EntityPlayer {

	public int ping;

}
