// Stand-in of the Spigot API: used plain, it is a mob.
package org.bukkit.entity;

public class Entity { }
