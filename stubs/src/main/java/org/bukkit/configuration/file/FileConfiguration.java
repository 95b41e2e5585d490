// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;

	public FileConfiguration(File file, URL defaults)
	{
		try
		{
			values = file.exists() ? load(Files.newInputStream(file.toPath())) : new HashMap<String, Object>();
			this.defaults = defaults == null ? new HashMap<String, Object>() : load(defaults.openStream());
		}
		catch(IOException e)
		{
			throw new IllegalStateException("Could not read " + file, e);
		}
	}

	private static Map<String, Object> load(InputStream in) throws IOException
	{
		try(InputStream yaml = in)
		{
			Map<String, Object> map = new Yaml().load(yaml);
			return map == null ? new HashMap<String, Object>() : map;
		}
	}

	// Only saving, which AutoSmelt never does, would copy the defaults into the file.
	public FileConfiguration options()
	{
		return this;
	}

	public FileConfiguration copyDefaults(boolean value)
	{
		return this;
	}

	// Whether the file itself holds the key.
	public boolean contains(String path)
	{
		// Bukkit's contains also counts a key found only in the defaults; this one doesn't.
		return values.containsKey(path);
	}

	private Object get(String path)
	{
		// Paths are looked up whole, so a dotted path doesn't reach a nested value the way it does
		// in Bukkit.
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<String>();
		if(get(path) instanceof List)
		{
			for(Object value : (List<?>) get(path))
			{
				list.add(String.valueOf(value));
			}
		}
		return list;
	}
}
