// Stand-in of the Spigot API.
package org.bukkit.event;

public interface Listener { }
