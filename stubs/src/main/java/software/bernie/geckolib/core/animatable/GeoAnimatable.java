package software.bernie.geckolib.core.animatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Stand-in for GeckoLib's GeoAnimatable (no registry serves GeckoLib): keeps the animations triggered on each animatable. */
public interface GeoAnimatable {
    Map<GeoAnimatable, List<String>> TRIGGERED = Collections.synchronizedMap(new WeakHashMap<>());

    /** Each trigger as "controller/animation", prefixed by the instance id for items. */
    default List<String> getTriggeredAnimations() {
        return TRIGGERED.computeIfAbsent(this, key -> new ArrayList<>());
    }
}
