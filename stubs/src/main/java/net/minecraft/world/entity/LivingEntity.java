/*
 * Health is clamped to 0..20, with a fixed maximum where Minecraft reads the max-health attribute.
 */
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LivingEntity (no registry serves Minecraft): health and the items in hand. */
public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offhandItem = ItemStack.EMPTY;

    protected LivingEntity(Level level) {
        super(level);
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return 20.0F;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(m_21233_(), health));
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public ItemStack getOffhandItem() {
        return offhandItem;
    }

    public void setItemInHand(HumanoidArm arm, ItemStack stack) {
        if (arm == HumanoidArm.RIGHT) mainHandItem = stack;
        else offhandItem = stack;
    }
}
