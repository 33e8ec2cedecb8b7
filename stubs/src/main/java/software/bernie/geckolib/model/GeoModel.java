package software.bernie.geckolib.model;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

/** Stand-in for GeckoLib's GeoModel (no registry serves GeckoLib): its bones, and the animation step that the mod's mixin follows. */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** Where GeckoLib applies its own keyframes to the bones; the stand-in has none of its own. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
