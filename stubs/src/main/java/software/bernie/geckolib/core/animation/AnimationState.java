package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Stand-in for GeckoLib's AnimationState (no registry serves GeckoLib). */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;

    public AnimationState(T animatable) {
        this.animatable = animatable;
    }
}
