package software.bernie.geckolib.cache.object;

/** Stand-in for GeckoLib's GeoBone (no registry serves GeckoLib): a bone's position, rotation and scale. */
public class GeoBone {
    private final String name;
    private float posX, posY, posZ, rotX, rotY, rotZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    /**
     * Takes only a name, whereas GeckoLib's constructor also takes the parent bone and rendering
     * flags.
     */
    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public void setPosX(float value) { posX = value; }
    public void setPosY(float value) { posY = value; }
    public void setPosZ(float value) { posZ = value; }
    public void setRotX(float value) { rotX = value; }
    public void setRotY(float value) { rotY = value; }
    public void setRotZ(float value) { rotZ = value; }
    public void setScaleX(float value) { scaleX = value; }
    public void setScaleY(float value) { scaleY = value; }
    public void setScaleZ(float value) { scaleZ = value; }
}
