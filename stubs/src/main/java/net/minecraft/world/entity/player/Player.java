package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player (no registry serves Minecraft); the mod's PlayerMixin targets its constructor and tick. */
public abstract class Player extends LivingEntity {
    protected Player(Level level) {
        super(level);
    }

    @Override
    public void tick() {
        super.tick();
    }
}
