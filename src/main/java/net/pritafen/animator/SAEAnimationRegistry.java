/*
 * Loads every animation and song under the sae_animation folder of each namespace on each resource
 * reload. The first override builds a new map off the live data and returns it. The reload then
 * hands that map to the second override, which swaps it into the static table. getAnimation and
 * getAnimations read that table. Songs are read first so each animation can pick up a matching
 * .nbs file by base name.
 */
package net.pritafen.animator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.pritafen.animator.data.SAEAnimation;
import net.pritafen.animator.data.SAENBS;

public class SAEAnimationRegistry extends SimplePreparableReloadListener<Object> {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(SAEAnimation.class, new SAEAnimation.Deserializer())
            .create();

    /**
     * Filled only by the apply step and read by the static getters, so callers see the previous
     * reload's contents until a new one finishes.
     */
    private static final Map<ResourceLocation, SAEAnimation> ANIMATIONS = new HashMap<>();

    public static SAEAnimation getAnimation(ResourceLocation id) {
        return ANIMATIONS.get(id);
    }

    public static Map<ResourceLocation, SAEAnimation> getAnimations() {
        // A read-only view, not a copy, so it reflects later reloads.
        return Collections.unmodifiableMap(ANIMATIONS);
    }

    @Override
    protected Object m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, SAEAnimation> map = new HashMap<>();

        Map<ResourceLocation, SAENBS> songs = new HashMap<>();
        manager.m_214159_("sae_animation", id -> id.m_135815_().endsWith(".nbs")).forEach((id, resource) -> {
            try (java.io.InputStream in = resource.m_215507_()) {
                // Each bad song is skipped without a log, and the remaining files are still read.
                songs.put(id, SAENBS.read(java.nio.ByteBuffer.wrap(in.readAllBytes())));
            } catch (Exception e) {
                // Ignore invalid NBS files
            }
        });

        manager.m_214159_("sae_animation", id -> id.m_135815_().endsWith(".json") || id.m_135815_().endsWith(".emote") || id.m_135815_().endsWith(".emotecraft")).forEach((id, resource) -> {
            try (java.io.InputStream in = resource.m_215507_()) {
                SAEAnimation anim = null;
                if (id.m_135815_().endsWith(".json")) {
                    anim = GSON.fromJson(new InputStreamReader(in), SAEAnimation.class);
                } else if (id.m_135815_().endsWith(".emote")) {
                    anim = net.pritafen.animator.data.SAEQuark.read(in);
                } else if (id.m_135815_().endsWith(".emotecraft")) {
                    anim = net.pritafen.animator.data.SAEBinary.readEmotecraft(java.nio.ByteBuffer.wrap(in.readAllBytes()));
                }
                if (anim != null) {
                    // The id keeps only the base name and drops any subfolders and the extension.
                    // For example, ns:sae_animation/dances/wave.emote becomes ns:wave. Files with
                    // the same base name overwrite each other, and which one wins depends on
                    // listing order.
                    String name = id.m_135815_().substring(id.m_135815_().lastIndexOf('/') + 1, id.m_135815_().lastIndexOf('.'));
                    ResourceLocation animId = new ResourceLocation(id.m_135827_(), name);
                    // The song is looked up directly in sae_animation, not in the animation's
                    // subfolder. In the example above, ns:sae_animation/wave.nbs would be matched,
                    // but ns:sae_animation/dances/wave.nbs would not.
                    ResourceLocation songId = new ResourceLocation(id.m_135827_(), "sae_animation/" + name + ".nbs");
                    if (songs.containsKey(songId)) {
                        anim.song = songs.get(songId);
                    }
                    map.put(animId, anim);
                }
            } catch (Exception e) {
                // A failing file is logged and skipped; the catch sits inside the per-file lambda,
                // so the rest still load.
                e.printStackTrace();
            }
        });
        return map;
    }

    @Override
    protected void m_5787_(Object mapObj, ResourceManager manager, ProfilerFiller profiler) {
        if (mapObj instanceof Map<?,?> map) {
            // Clearing before putAll replaces the table wholesale, so animations from packs that
            // were removed vanish.
            ANIMATIONS.clear();
            ANIMATIONS.putAll((Map<? extends ResourceLocation, ? extends SAEAnimation>) map);
        }
    }
}
