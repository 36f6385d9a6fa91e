/*
 * Tests the Ping plugin end to end against the stub server. Each test either deletes or writes
 * config.yml, then loads the plugin's main class through the plugin.yml that the test class loader
 * finds, and enables it. It then joins fake players with a fixed ping and permission nodes and
 * dispatches command lines as them. Replies are read back from each player's recorded messages.
 * Autokick is judged by ticking the scheduler and checking whether a player is still in the online
 * list.
 */
package com.dradetor.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Test;

/** Each job of the plugin, loaded from plugin.yml into the stand-in server as its start loads it. */
public class PingTest {

	/**
	 * A relative path, so it resolves against the working directory; it is deleted before every
	 * test, so a test that passes null to enable starts with no file.
	 */
	static final File CONFIG = new File("plugins/Ping/config.yml");
	/**
	 * The expected start of every reply under the default config. The second half of the first
	 * test shows that & codes in the config come out as § and that one space follows the prefix.
	 */
	static final String PREFIX = "§2§l[§aPing§2§l] ";
	/**
	 * Autokick starts on with a threshold of 100; the threshold test below shows that a ping of
	 * exactly 100 is kicked and 99 is not.
	 */
	static final String AUTOKICK_ON = "Prefix: P\nAutokick: {Enabled: true, Ping: 100, Kickmessage: Bye}\n";

	/**
	 * Not final: one test swaps in a second server, so the helpers read this field rather than
	 * keeping their own reference.
	 */
	Server server = new Server();
	JavaPlugin plugin;

	/**
	 * Runs before each test. The config is deleted first, so the plugin must write defaults. The
	 * stub Bukkit keeps its server in a static field, so it is reset here; otherwise the last
	 * test's server and players would leak in.
	 */
	@Before
	public void clean() {
		CONFIG.delete();
		Bukkit.setServer(server);
	}

	/**
	 * mkdirs is needed because plugins/Ping may not exist yet. Loading goes through the test class
	 * loader, so the plugin.yml on the test classpath names the main class.
	 */
	void enable(String config) {
		try {
			if(config != null){
				CONFIG.getParentFile().mkdirs();
				Files.write(CONFIG.toPath(), config.getBytes("UTF-8"));
			}
			plugin = server.getPluginManager().loadPlugin(getClass().getClassLoader());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		server.getPluginManager().enablePlugin(plugin);
	}

	/**
	 * The earlier messages are cleared first, so only this command's replies come back, joined by
	 * newlines; a command with no reply gives an empty string.
	 */
	String say(CraftPlayer player, String command) {
		player.messages.clear();
		server.dispatchCommand(player, command);
		return String.join("\n", player.messages);
	}

	/**
	 * Twenty ticks are one second at 20 ticks a second. Any repeating task due within those ticks
	 * runs, and a kick removes the player from the live online list.
	 */
	boolean onlineAfterASecond(CraftPlayer player) {
		for(int tick = 0; tick < 20; tick++){
			Bukkit.getScheduler().tick();
		}
		return Bukkit.getOnlinePlayers().contains(player);
	}

	/**
	 * Reads the file anew each time, so it shows what the plugin saved rather than what it holds
	 * in memory; a missing key reads as false.
	 */
	boolean autokickEnabledOnDisk() {
		return YamlConfiguration.loadConfiguration(CONFIG).getBoolean("Autokick.Enabled");
	}

	/**
	 * The first half checks that the default file keeps raw & codes while replies carry § codes.
	 * The second half checks that an existing file is used instead of the defaults.
	 */
	@Test
	public void enableWritesDefaultsOrUsesTheExistingConfig() {
		enable(null);
		assertEquals(PREFIX + "§aYour ping is 42ms", say(server.join("Builder", 42, "Ping.PingSelf"), "ping"));
		assertEquals("&aYour ping is %ping%ms", YamlConfiguration.loadConfiguration(CONFIG).getString("Messages.PingSelf"));
		// Set into Bukkit before enable, because loadPlugin hands the plugin Bukkit.getServer().
		Bukkit.setServer(server = new Server());
		enable("Prefix: '&bOther'\nMessages: {PingSelf: '%ping%'}\n");
		assertEquals("§bOther 42", say(server.join("Alex", 42, "Ping.PingSelf"), "ping"));
	}

	@Test
	public void pingShowsOwnPingAlsoThroughAnAlias() {
		enable(null);
		CraftPlayer builder = server.join("Builder", 42, "Ping.PingSelf");
		assertEquals(PREFIX + "§aYour ping is 42ms", say(builder, "ping"));
		// The upper-case alias still matches, because labels are compared in lower case.
		assertEquals(PREFIX + "§aYour ping is 42ms", say(builder, "EPING"));
	}

	@Test
	public void pingPlayerShowsTheirPingOrThatTheyAreNotOnline() {
		enable(null);
		CraftPlayer builder = server.join("Builder", 42, "Ping.PingOther");
		server.join("Alex", 7);
		// The lower-case name still finds Alex.
		assertEquals(PREFIX + "§aAlex's ping is 7ms", say(builder, "ping alex"));
		assertEquals(PREFIX + "§cNobody is not online!", say(builder, "ping Nobody"));
	}

	@Test
	public void helpAndMoreThanTwoArgumentsShowTheHelp() {
		enable(null);
		String help = say(server.join("Builder", 42, "Ping.Help"), "ping help");
		assertTrue(help.contains("§a/ping reload - Reloads the plugin\n"));
		// Alex holds no node, yet three arguments give exactly the text of the guarded help.
		assertEquals(help, say(server.join("Alex", 7), "ping a b c"));
	}

	@Test
	public void reloadReadsTheEditedConfig() throws Exception {
		enable(null);
		// Edits the saved file in place, so the "Done" reply proves that reload read the disk
		// again.
		Files.write(CONFIG.toPath(), new String(Files.readAllBytes(CONFIG.toPath()), "UTF-8").replace("Successfully Reloaded", "Done").getBytes("UTF-8"));
		assertEquals(PREFIX + "§aReloading...\n" + PREFIX + "§aDone", say(server.join("Builder", 42, "Ping.Reload"), "ping reload"));
	}

	@Test
	public void autokickShowsTheState() {
		enable(null);
		assertEquals(PREFIX + "§a AutoKick is disabled! Use /ping autokick <True | False> to change this!", say(server.join("Builder", 42, "Ping.Autokick"), "ping autokick"));
	}

	@Test
	public void autokickTrueOrFalseSavesTheFlagAndStartsOrStopsTheTask() {
		enable(null);
		CraftPlayer builder = server.join("Builder", 42, "Ping.Autokick");
		assertEquals(PREFIX + "§a AutoKick is now enabled!", say(builder, "ping autokick true"));
		assertTrue(autokickEnabledOnDisk());
		// A ping of 6000 is kicked within a second, which shows that the task started.
		assertFalse(onlineAfterASecond(server.join("Slow", 6000)));
		// A word other than true or false only reports the current state.
		assertEquals(PREFIX + "§a AutoKick is enabled! Use /ping autokick <True | False> to change this!", say(builder, "ping autokick maybe"));
		assertEquals(PREFIX + "§a AutoKick is now disabled!", say(builder, "ping autokick FALSE"));
		assertFalse(autokickEnabledOnDisk());
		// A new slow player stays online, so the task was stopped.
		assertTrue(onlineAfterASecond(server.join("Slow", 6000)));
	}

	@Test
	public void autokickTrueWhileRunningThenFalseStopsAutoKick() {
		// The task already runs from the config, so a second "true" must not leave a task that
		// "false" fails to cancel.
		enable(AUTOKICK_ON);
		CraftPlayer builder = server.join("Builder", 42, "Ping.Autokick");
		say(builder, "ping autokick true");
		say(builder, "ping autokick false");
		assertTrue(onlineAfterASecond(server.join("Slow", 6000)));
	}

	@Test
	public void pingallShowsEveryOnlinePlayer() {
		enable(null);
		CraftPlayer builder = server.join("Builder", 42, "Ping.PingAll");
		server.join("Alex", 7);
		assertEquals(PREFIX + "§aBuilder's ping is 42ms\n" + PREFIX + "§aAlex's ping is 7ms", say(builder, "pingall"));
	}

	@Test
	public void autoKickKicksAtTheThresholdUnlessBypassed() {
		enable(AUTOKICK_ON);
		// A player at exactly the threshold is kicked, with the configured message.
		CraftPlayer atThreshold = server.join("Slow", 100);
		assertFalse(onlineAfterASecond(atThreshold));
		assertEquals("Bye", atThreshold.kickMessage);
		assertTrue(onlineAfterASecond(server.join("Fast", 99)));
		assertTrue(onlineAfterASecond(server.join("Admin", 500, "Ping.Autokickbypass")));
	}

	@Test
	public void disableStopsAutoKick() {
		enable(AUTOKICK_ON);
		// The stub's disablePlugin cancels no tasks, so the plugin's own onDisable must stop
		// autokick.
		server.getPluginManager().disablePlugin(plugin);
		assertTrue(onlineAfterASecond(server.join("Slow", 6000)));
	}

	@Test
	public void guardedPathsNeedTheirNodeAndOnlyPlayersAreAnswered() {
		enable(null);
		CraftPlayer nobody = server.join("Nobody", 42);
		// Every guarded command is denied to a player with no nodes. "ping Alex" is denied even
		// though no Alex has joined, so the permission check comes before the lookup.
		for(String command : new String[] {"ping", "ping help", "ping reload", "ping autokick", "ping autokick true", "ping Alex", "pingall"}){
			assertEquals(PREFIX + "§cYou don't have permission to do that!", say(nobody, command));
			// This sender is not a Player; any message sent to it fails the test, so non-players
			// get no reply at all.
			server.dispatchCommand(message -> fail(message), command);
		}
	}

}
