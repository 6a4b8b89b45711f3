// Stand-in of the Spigot API.
package org.bukkit.boss;

public enum BarStyle { SOLID }
