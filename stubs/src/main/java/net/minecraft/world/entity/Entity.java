/*
 * State sits in plain fields that only the setters change; tick only stores the rotations as the
 * previous ones and counts fire down, without Minecraft's fire damage.
 */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's Entity (no registry serves Minecraft): id, level, position, rotation and the state MoLang queries read. */
public abstract class Entity {
    private static int nextId = 1;
    private int id = nextId++;
    private final Level level;
    private double x, y, z;
    private float yRot, xRot;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    private boolean onGround = true;
    private boolean wasTouchingWater;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private Vec3 deltaMovement = Vec3.ZERO;

    protected Entity(Level level) {
        this.level = level;
    }

    public void tick() {
        f_19859_ = yRot;
        f_19860_ = xRot;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** isCrouching */
    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** isInWater */
    public boolean m_20069_() {
        return wasTouchingWater;
    }

    public void setInWater(boolean inWater) {
        this.wasTouchingWater = inWater;
    }

    /** isInWaterOrRain */
    public boolean m_20070_() {
        // Rain anywhere in the level counts here, where Minecraft checks for rain at the entity's
        // own position.
        return wasTouchingWater || level.isRaining();
    }

    /** isOnFire */
    public boolean m_6060_() {
        return remainingFireTicks > 0;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }
}
