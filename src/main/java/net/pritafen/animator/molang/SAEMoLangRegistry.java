/*
 * Maps lowercase query names to functions that read a float from a Player, and serves those values
 * to parsed expressions. The static block registers the built-in queries when the class loads, and
 * getValue applies one to the client's local player on each call.
 */
package net.pritafen.animator.molang;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Central registry for MoLang queries.
 * Built-in queries are reactive to the player state (if available).
 */
public class SAEMoLangRegistry {
    private static final Map<String, Function<Player, Float>> QUERIES = new HashMap<>();

    static {
        // Built-in Queries (MC Bedrock Style)
        register("query.is_on_ground", p -> p.m_20096_() ? 1.0f : 0.0f);
        // Boolean checks are reported as 1 or 0.
        register("query.is_in_water", p -> p.m_20069_() ? 1.0f : 0.0f);
        register("query.is_in_water_or_rain", p -> p.m_20070_() ? 1.0f : 0.0f);
        register("query.is_on_fire", p -> p.m_6060_() ? 1.0f : 0.0f);
        register("query.health", p -> p.m_21223_());
        register("query.max_health", p -> p.m_21233_());
        register("query.ground_speed", p -> {
            Vec3 v = p.m_20184_();
            // The square root of the sum of the squares of two of the velocity's components.
            return Mth.m_14116_((float) (v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_));
        });
        register("query.yaw_speed", p -> p.m_146908_() - p.f_19859_);
    }

    public static void register(String name, Function<Player, Float> function) {
        // Names are stored lowercase, and registering the same name again replaces the earlier
        // function.
        QUERIES.put(name.toLowerCase(), function);
    }

    public static Float getValue(String name) {

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Returns 0 when there is no local player or the name is unknown; the lookup is exact, so
        // names must already be lowercase.
        if (player != null && QUERIES.containsKey(name)) {
            return QUERIES.get(name).apply(player);
        }

        return 0.0f;
    }
}
