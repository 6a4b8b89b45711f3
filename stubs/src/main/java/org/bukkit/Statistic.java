// Stand-in of the Spigot API; PLAY_ONE_MINUTE counts ticks.
package org.bukkit;

public enum Statistic { PLAY_ONE_MINUTE, PLAYER_KILLS, DEATHS }
