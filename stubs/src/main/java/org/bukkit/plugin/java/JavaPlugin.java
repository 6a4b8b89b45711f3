// Stand-in of the Spigot API.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.*;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private FileConfiguration config;

    public void onEnable() { }

    public void onDisable() { }

    public Server getServer() { return Bukkit.getServer(); }

    public Command getCommand(String name) { return getServer().commands.get(name); }

    public Logger getLogger() { return Logger.getLogger(getServer().dataFolder.getName()); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Reads only the file; Bukkit's reloadConfig also takes defaults from the plugin's packaged
     * config.yml.
     */
    public void reloadConfig() { config = new FileConfiguration(new File(getServer().dataFolder, "config.yml")); }

    public void saveConfig() { getConfig().save(); }
}
