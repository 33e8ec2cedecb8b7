/*
 * Entry point for the saengine mod. The constructor hooks common setup on the mod bus, and that
 * setup queues network registration. Two client-only nested subscribers do the rest. The mod-bus
 * one registers the animation registry for resource reloads and gives both player renderers a
 * fingers layer. The Forge-bus one adds a client-side saedebug command whose play and stop
 * subcommands drive the local player's primary animation controller.
 */
package net.pritafen;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.pritafen.animator.SAEAnimationRegistry;
import net.pritafen.animator.render.SAEFingersLayer;

import org.slf4j.Logger;

@Mod(SAEMod.MODID)
public class SAEMod
{
    /**
     * Equals the "saengine:" prefix hard-coded in the play command and in SAEAnimationHelper, so a
     * change here must be copied there or name lookups will miss.
     */
    public static final String MODID = "saengine";

    private static final Logger LOGGER = LogUtils.getLogger();

    public SAEMod()
    {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::setup);
        MinecraftForge.EVENT_BUS.register(this);
    }
    private void setup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the registration on the main thread after the parallel setup phase, so
        // channel setup never races other mods' setup work.
        event.enqueueWork(net.pritafen.network.SAENetwork::register);
    }
    /**
     * Registered on the mod bus for the client dist only, so neither the reload listener nor the
     * render layers exist on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents
    {
        @SubscribeEvent
        public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event)
        {
            // A new listener object is made each time, but the loaded animations live in a static
            // map, so every instance fills and serves the same table.
            event.registerReloadListener(new SAEAnimationRegistry());
            LOGGER.info("Slytharis Animator Engine: Animation Registry Loaded.");
        }

        @SubscribeEvent
        public static void onAddLayers(EntityRenderersEvent.AddLayers event)
        {
            // Add to Player Renderers (Default and Slim)
            net.minecraft.client.renderer.entity.player.PlayerRenderer defaultRenderer = event.getSkin("default");
            // getSkin can give null when that player model is absent; the check skips it instead
            // of throwing.
            if (defaultRenderer != null) {
                // The default renderer gets the layer with the flag false and the slim one with it
                // true; otherwise the two are set up the same way.
                defaultRenderer.m_115326_(new SAEFingersLayer(defaultRenderer, false));
            }
            net.minecraft.client.renderer.entity.player.PlayerRenderer slimRenderer = event.getSkin("slim");
            if (slimRenderer != null) {
                slimRenderer.m_115326_(new SAEFingersLayer(slimRenderer, true));
            }
        }
    }

    /**
     * The Forge bus with the client dist makes saedebug a client command, so it runs locally
     * without the server knowing of it.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientForgeEvents {
        @SubscribeEvent
        public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
            event.getDispatcher().register(
                    Commands.m_82127_("saedebug")
                            .then(Commands.m_82127_("stop")
                                    .executes(context -> {
                                        // With no local player, or one that does not implement
                                        // IAnimatedPlayer, the instanceof test fails. No feedback
                                        // is sent, yet the command still returns 1.
                                        LocalPlayer player = Minecraft.m_91087_().f_91074_;
                                        if (player instanceof net.pritafen.animator.api.IAnimatedPlayer animated) {
                                            animated.saengine_getPrimaryController().stopAnimation(10);
                                            context.getSource().m_288197_(() -> Component.m_237113_("Animation stopping with fade."), false);
                                        }
                                        return 1;
                                    }))
                            .then(Commands.m_82127_("play")
                                    .then(Commands.m_82129_("animation_name", StringArgumentType.string())
                                            .executes(context -> {
                                                String animName = StringArgumentType.getString(context, "animation_name");
                                                // Only the saengine namespace is searched and the
                                                // case must match. For example, "/saedebug play
                                                // wave" finds saengine:wave, built from a wave.json,
                                                // .emote or .emotecraft file under saengine's
                                                // sae_animation folder.
                                                // SAEAnimationHelper.findAnimation also tries other
                                                // namespaces.
                                                net.pritafen.animator.data.SAEAnimation anim = net.pritafen.animator.SAEAnimationRegistry.getAnimation(net.minecraft.resources.ResourceLocation.m_135820_("saengine:" + animName));
                                                if (anim == null) {
                                                    context.getSource().m_81352_(Component.m_237113_("Animation not found: " + animName));
                                                    // Returning 0 reports failure to the dispatcher
                                                    // after the error message; both success paths return
                                                    // 1.
                                                    return 0;
                                                }
                                                LocalPlayer player = Minecraft.m_91087_().f_91074_;
                                                if (player instanceof net.pritafen.animator.api.IAnimatedPlayer animated) {
                                                    net.pritafen.animator.playback.SAEAnimationController controller = animated.saengine_getPrimaryController();
                                                    // The loaded animation is wrapped as a one-step
                                                    // sequence from SAERawAnimation.begin().thenPlay
                                                    // before the controller receives it.
                                                    controller.playAnimation(net.pritafen.animator.playback.SAERawAnimation.begin().thenPlay(anim), 10);
                                                    context.getSource().m_288197_(() -> Component.m_237113_("Playing animation: " + animName), false);
                                                }
                                                return 1;
                                            })))
            );
        }
    }
}
