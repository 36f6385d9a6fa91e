package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's PluginDescriptionFile, read from plugin.yml. */
public class PluginDescriptionFile {

	private final Map<String, Object> yaml;
	/** Every command name and alias, in lower case. */
	private final Set<String> labels = new HashSet<>();

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) {
		// A plugin.yml with no commands section makes this constructor throw, whereas Bukkit
		// accepts one.
		yaml = new Yaml().load(stream);
		((Map<String, Map<String, List<String>>>) yaml.get("commands")).forEach((command, properties) -> {
			labels.add(command.toLowerCase());
			if(properties != null && properties.get("aliases") != null){
				properties.get("aliases").forEach(alias -> labels.add(alias.toLowerCase()));
			}
		});
	}

	public String getName() {
		return (String) yaml.get("name");
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	public String getMain() {
		return (String) yaml.get("main");
	}

	public boolean hasCommand(String label) {
		return labels.contains(label.toLowerCase());
	}

}
