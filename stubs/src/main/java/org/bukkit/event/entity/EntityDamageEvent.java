// Stand-in of the Spigot API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent {
    /**
     * Only five causes; Bukkit has many more, and other names make valueOf throw.
     */
    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, FALL, LAVA, BLOCK_EXPLOSION }

    private final Entity entity;
    private final DamageCause cause;
    private boolean cancelled;

    public EntityDamageEvent(Entity entity, DamageCause cause) { this.entity = entity; this.cause = cause; }

    public Entity getEntity() { return entity; }

    public DamageCause getCause() { return cause; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
