// Stand-in of the Spigot API: the plug-in passes none.
package org.bukkit.boss;

public enum BarFlag { }
