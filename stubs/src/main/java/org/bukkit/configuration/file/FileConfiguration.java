// Stand-in for the Bukkit API's FileConfiguration, not the real thing: a plug-in's config.yml over its bundled defaults, flat keys only.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private boolean copyDefaults;

	public FileConfiguration(File file, InputStream bundled) throws IOException
	{
		read(defaults, bundled);
		if (file.exists())
			read(values, new FileInputStream(file));
	}

	private static void read(Map<String, Object> into, InputStream in) throws IOException
	{
		if (in == null)
			return;
		try (InputStream stream = in)
		{
			Map<String, Object> read = new Yaml().load(stream);
			if (read != null)
				into.putAll(read);
		}
	}

	public FileConfiguration options()
	{
		return this;
	}

	public FileConfiguration copyDefaults(boolean value)
	{
		copyDefaults = value;
		return this;
	}

	// the value in config.yml, else the bundled one, else def
	public boolean getBoolean(String path, boolean def)
	{
		// Bukkit's getBoolean(path, def) skips the defaults and returns def when config.yml lacks
		// the key, while this one looks at the bundled value first.
		Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public void save(File file) throws IOException
	{
		Map<String, Object> saved = new LinkedHashMap<String, Object>();
		if (copyDefaults)
			saved.putAll(defaults);
		saved.putAll(values);
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file))
		{
			new Yaml(options).dump(saved, out);
		}
	}
}
