package org.bukkit;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a CraftBukkit 1.8 server, not the real one. Its main loads the jars in plugins/,
 * runs 20 ticks a second and carries out console lines between ticks on the same thread.
 */
public class Server {

	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	public final List<Player> players = new ArrayList<>();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CraftPlayer join(String name, int ping, String... permissions) {
		CraftPlayer player = new CraftPlayer(name, ping, permissions);
		players.add(player);
		return player;
	}

	/**
	 * Unlike Bukkit, this stub checks no permission from plugin.yml and ignores the boolean that
	 * onCommand returns, where Bukkit would then send the command's usage.
	 */
	public void dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		for(JavaPlugin plugin : pluginManager.getPlugins()){
			if(plugin.getDescription().hasCommand(words[0])){
				plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		Server server = new Server();
		Bukkit.setServer(server);
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for(File jar : jars == null ? new File[0] : jars){
			JavaPlugin plugin = server.pluginManager.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
			server.pluginManager.enablePlugin(plugin);
		}
		LinkedBlockingQueue<String> console = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			Scanner in = new Scanner(System.in, "UTF-8");
			while(in.hasNextLine()){
				console.add(in.nextLine());
			}
			console.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while(true){
			for(String line; (line = console.poll()) != null; ){
				String[] words = line.trim().split(" +");
				Player player = Bukkit.getPlayer(words[0]);
				if(words[0].equals("stop")){
					for(JavaPlugin plugin : server.pluginManager.getPlugins()){
						server.pluginManager.disablePlugin(plugin);
					}
					return;
				} else if(words[0].equals("join") && words.length > 2){
					server.join(words[1], Integer.parseInt(words[2]), Arrays.copyOfRange(words, 3, words.length));
				} else if(player != null && words.length > 1 && words[1].startsWith("/")){
					server.dispatchCommand(player, line.substring(line.indexOf('/') + 1));
				}
			}
			server.scheduler.tick();
			Thread.sleep(50);
		}
	}

}
