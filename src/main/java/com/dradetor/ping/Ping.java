/*
 * Reports players' connection latency in chat and can kick players whose latency reaches a
 * configured limit. onEnable publishes the instance in the static field, loads or creates the YAML
 * config and, when Autokick.Enabled is true, schedules the shared Scheduler to repeat; Scheduler
 * reads the static instance and its config on each run. onCommand handles the ping aliases and
 * pingall, building each reply from the configured Prefix plus a message whose & codes become §
 * color codes and whose %ping% and %player% placeholders are filled. Toggling autokick saves the
 * config and cancels or reschedules the task, and reload runs onDisable then onEnable.
 */
package com.dradetor.ping;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Ping extends JavaPlugin implements Listener {

	Logger logger = Logger.getLogger("Logger");
	
	/**
	 * Reassigned by every onEnable, so reads after a reload see the freshly loaded file.
	 */
	YamlConfiguration config;
	
	/**
	 * Set in onEnable; Scheduler and reload reach this instance and its config through it.
	 */
	public static Ping ping;
	
	/**
	 * One runnable is shared by every scheduling. Its stored task is cancelled before a new
	 * scheduling overwrites the id, so at most one AutoKick task runs.
	 */
	private Scheduler scheduler = new Scheduler();
	
	@Override
	public void onDisable() {

		PluginDescriptionFile pdf = this.getDescription();
		logger.info(pdf.getName() + " v" + pdf.getVersion() + " has been disabled!");
		// Stops the AutoKick task so a later enable, including one from reload, does not leave a
		// second copy running.
		Bukkit.getScheduler().cancelTask(scheduler.getId());
		
	}

	
	public void onEnable(){
		
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(this, this);
        // Must be assigned before the task is scheduled below, because each Scheduler run goes
        // through this field.
        ping = this;

		
		PluginDescriptionFile pdf = this.getDescription();
		logger.info(pdf.getName() + " v" + pdf.getVersion() + " has been enabled!");
		
		// A relative path, so it resolves against the server's working directory.
		File f = new File("plugins/Ping", "config.yml");
		
		// Defaults are written only when the file is absent; an existing file is loaded as is,
		// with no missing keys filled in.
		if(!f.exists()){
			logger.log(Level.INFO, "Creating Config: " + f.getName());
			createFile(f);
			config = createConfigDefaults(f);
			
			
		} else {
			logger.log(Level.INFO, "Loading Config: " + f.getName());
			config = YamlConfiguration.loadConfiguration(f);
			
		}
		
		if(config.getBoolean("Autokick.Enabled")){
			logger.info("AutoKick has been enabled!");
			// Delay 0 and period 20 ticks: the first run is immediate, then about once per second
			// at the normal 20 ticks per second.
			scheduler.setId(Bukkit.getScheduler().scheduleSyncRepeatingTask(this, scheduler, 0, 20));
			
		}
		
		
	}
	
	public Collection<? extends Player > getPlayers(){
		return Bukkit.getOnlinePlayers();
		
	}
	
	private void createFile(File f){
		// Creates plugins/Ping first, because createNewFile fails with an IOException when the
		// parent directory is missing.
		f.getParentFile().mkdirs();
		
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

	
	}
	
	@SuppressWarnings("deprecation")
	private YamlConfiguration createConfigDefaults(File f){
		// Builds the defaults in memory and saves them over the just-created empty file; the
		// returned object is used directly, so nothing is read back from disk.
		YamlConfiguration yaml = new YamlConfiguration();

		
		yaml.set("Prefix", "&2&l[&aPing&2&l]");
		yaml.createSection("Autokick");
		yaml.set("Autokick.Enabled", false);
		// Threshold in milliseconds, compared with >= in Scheduler, so a player at exactly 5000 is
		// kicked.
		yaml.set("Autokick.Ping", 5000.0);
		yaml.set("Autokick.Kickmessage", "Your ping is too high!");
		yaml.createSection("Messages");
		yaml.set("Messages.NoPermission", "&cYou don't have permission to do that!");
		yaml.set("Messages.PingSelf", "&aYour ping is %ping%ms");
		yaml.set("Messages.PingOther", "&a%player%'s ping is %ping%ms");
		yaml.set("Messages.PingOtherNotOnline", "&c%player% is not online!");
		yaml.set("Messages.Reloading", "&aReloading...");
		yaml.set("Messages.Reloaded", "&aSuccessfully Reloaded");
		yaml.set("ConfigVersion", 1.0);
		
		
		try {
			yaml.save(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return yaml;
	}
	
	/**
	 * Writes to the same path onEnable reads, so a toggled Autokick.Enabled survives the next
	 * load.
	 */
	public void save(){
		File f = new File("plugins/Ping", "config.yml");
		
		try {
			config.save(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender s, Command c, String l, String[] args){
		// Matches on the label typed, so all seven aliases share one handler; console senders skip
		// it and still get true.
		if((l.equalsIgnoreCase("ping") || l.equalsIgnoreCase("uping") || l.equalsIgnoreCase("pingp") || 
		   l.equalsIgnoreCase("aping") || l.equalsIgnoreCase("iping") || l.equalsIgnoreCase("oping") || 
		   l.equalsIgnoreCase("eping")) && (s instanceof Player)){
			Player p = (Player) s;
			CraftPlayer cp = (CraftPlayer) p;
			if(args.length == 0){
				if(p.hasPermission("Ping.PingSelf")){
					// Example: PingSelf "&aYour ping is %ping%ms" with a handle ping of 42 becomes
					// "§aYour ping is 42ms", after the Prefix and a space.
					p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + config.getString("Messages.PingSelf").replaceAll("&", "§").replaceAll("%ping%", cp.getHandle().ping +"").replaceAll("%player%", cp.getName()));
					
				} else {
					noPermission(p);
					
				}
				
			} else if (args.length == 1){
				if(args[0].equalsIgnoreCase("help")){
					if(p.hasPermission("Ping.Help")){
						playHelp(p);
						
					} else {
						noPermission(p);
						
					}
					
				} else if(args[0].equalsIgnoreCase("reload")){
					if(p.hasPermission("Ping.Reload")){
						p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + config.getString("Messages.Reloading").replaceAll("&", "§"));
						// The second message below uses the config loaded by the new onEnable that
						// reload triggers.
						reload();
						p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + config.getString("Messages.Reloaded").replaceAll("&", "§"));
						
					} else {
						noPermission(p);
						
					}
					
				} else if(args[0].equalsIgnoreCase("autokick")){
					if(p.hasPermission("Ping.Autokick")){
						String state = "disabled";
					    if(config.getBoolean("Autokick.Enabled") == true){
					    	state = "enabled";
					    	
					    }
						p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + ChatColor.GREEN + " AutoKick is " + state + "! Use /ping autokick <True | False> to change this!");
					
					} else {
						noPermission(p);
						
					}
					
				}else {
					if(p.hasPermission("Ping.PingOther")){
						// Any single argument other than help, reload or autokick is taken as a
						// player name; null means no online match.
						Player p2 = Bukkit.getPlayer(args[0]);
						if(p2 == null){
							// Uses replace, so the typed name is inserted literally rather than as
							// a regex replacement string.
							p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + config.getString("Messages.PingOtherNotOnline").replaceAll("&", "§").replace("%player%", args[0]));
							
						} else {
							CraftPlayer cp2 = (CraftPlayer) p2;
							p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + config.getString("Messages.PingOther").replaceAll("&", "§").replaceAll("%ping%", cp2.getHandle().ping + "").replaceAll("%player%", cp2.getName()));
							
						}
						
					} else {
						noPermission(p);
						
					}
					
				}
			
			} else if (args.length == 2){
				if(args[0].equalsIgnoreCase("autokick")){
					if(p.hasPermission("Ping.Autokick")){
						// Only true or false, in any case, change the setting; any other second
						// word just reports the current state.
						if(args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("false")){
							Boolean b = Boolean.parseBoolean(args[1]);
							config.set("Autokick.Enabled", b);
							save();
							if(b.equals(true)){
								// Cancelling first keeps a single task even when autokick was
								// already on.
								Bukkit.getScheduler().cancelTask(scheduler.getId());
								scheduler.setId(Bukkit.getScheduler().scheduleSyncRepeatingTask(this, scheduler, 0, 20));
								p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + ChatColor.GREEN + " AutoKick is now enabled!");
								
							} else {
								Bukkit.getScheduler().cancelTask(scheduler.getId());
								p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + ChatColor.GREEN + " AutoKick is now disabled!");
								
							}
							
						} else {
							String state = "disabled";
						    if(config.getBoolean("Autokick.Enabled") == true){
						    	state = "enabled";
						    	
						    }
							p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + ChatColor.GREEN + " AutoKick is " + state + "! Use /ping autokick <True | False> to change this!");
							
						}
						
					} else {
						noPermission(p);
						
					}
					
				}
				
			} else {
				// Three or more arguments show the help.
				playHelp(p);
				
			}
			
		}
		// The sender appears in the list too, since the loop covers every online player.
		if(l.equalsIgnoreCase("pingall") && (s instanceof Player)){
			Player p = (Player) s;
			if(p.hasPermission("ping.pingall")){
				for(Player player : Bukkit.getOnlinePlayers()){
					CraftPlayer cp2 = (CraftPlayer) player;
					p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + config.getString("Messages.PingOther").replaceAll("&", "§").replaceAll("%ping%", cp2.getHandle().ping + "").replaceAll("%player%", cp2.getName()));

			     }
				 
			} else {
				noPermission(p);
				
			}
			
		}
		// Always true, so Bukkit never prints the command's usage text, even for console senders
		// or unmatched arguments.
		return true;
		
	}
	
	public void playHelp(Player p){
		p.sendMessage(ChatColor.GREEN + "");
		p.sendMessage(ChatColor.GREEN + "" + ChatColor.STRIKETHROUGH + "---" + ChatColor.GREEN + "{ Ping }" + ChatColor.STRIKETHROUGH + "---");
		p.sendMessage(ChatColor.GREEN + "");
		p.sendMessage(ChatColor.GREEN + "/ping - Shows your ping");
		p.sendMessage(ChatColor.GREEN + "/ping <Player> - Shows that player's ping");
		p.sendMessage(ChatColor.GREEN + "/ping help - Displays this dialogue");
		p.sendMessage(ChatColor.GREEN + "/ping reload - Reloads the plugin");
		p.sendMessage(ChatColor.GREEN + "/ping autokick <True | False> - Enables or disables AutoKick");
		p.sendMessage(ChatColor.GREEN + "/pingall - Gets ping of all online players");
		p.sendMessage(ChatColor.GREEN + "");
		
	}
	
	public void reload(){
		// disablePlugin triggers onDisable, which cancels the task; enablePlugin reruns onEnable,
		// reloading config and rescheduling if enabled.
		Bukkit.getPluginManager().disablePlugin(ping);
		Bukkit.getPluginManager().enablePlugin(ping);
		
	}
	
	public void noPermission(Player p){
		p.sendMessage(config.getString("Prefix").replaceAll("&", "§") + " " + config.getString("Messages.NoPermission").replaceAll("&", "§"));
		
	}
	
}
