package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Stand-in for GeckoLib's AnimationProcessor (no registry serves GeckoLib): a model's bones by name. */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public void registerBone(GeoBone bone) {
        bones.put(bone.getName(), bone);
    }

    public GeoBone getBone(String boneName) {
        return bones.get(boneName);
    }
}
