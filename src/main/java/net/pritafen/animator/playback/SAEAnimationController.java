/*
 * Plays a queue of animation stages in order, optionally wrapping each stage in a layer of
 * modifiers and crossfading from whatever was showing before. playAnimation replaces the queue and
 * the modifier list, then advanceQueue starts the first stage. tick drives either the running fade
 * or the current player, and pulls the next stage when a player ends. While a fade exists it
 * answers every rendering query; when it finishes, only its target is kept. stopAnimation is
 * playAnimation with nothing queued, so it can fade out to nothing.
 */
package net.pritafen.animator.playback;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Supplier;

import net.pritafen.animator.api.ISAEAnimation;
import net.pritafen.animator.api.SAEFirstPersonConfig;
import net.pritafen.animator.api.SAEFirstPersonMode;
import net.pritafen.animator.data.SAEEasing;
import net.pritafen.animator.modifiers.SAEModifiers;

import org.joml.Vector3f;

public class SAEAnimationController implements ISAEAnimation {
    private final Queue<SAERawAnimation.Stage> queue = new LinkedList<>();
    /**
     * Each supplier's get is called once for every stage that starts.
     */
    private final List<Supplier<SAEModifiers.Modifier>> activeModifiers = new LinkedList<>();
    /**
     * While a fade runs, this holds the fade's target rather than what is being shown.
     */
    private ISAEAnimation currentPlayer;
    private SAEModifiers.Fade currentFade;

    public SAEAnimationController() {

    }

    public void playAnimation(SAERawAnimation rawAnim, int fadeLength) {
        queue.clear();
        activeModifiers.clear();
        if (rawAnim != null) {
            queue.addAll(rawAnim.getStages());
            activeModifiers.addAll(rawAnim.getModifiers());
        }
        // A fadeLength of 0 switches immediately.
        advanceQueue(fadeLength);
    }

    public void stopAnimation(int fadeLength) {
        playAnimation(null, fadeLength);
    }

    private void advanceQueue(int fadeLength) {
        SAERawAnimation.Stage next = queue.poll();
        ISAEAnimation nextPlayer = null;

        if (next != null) {
            nextPlayer = new SAEAnimationPlayer(next.animation(), next.loopType());
            if (!activeModifiers.isEmpty()) {
                SAEModifiers.Layer layer = new SAEModifiers.Layer(nextPlayer);
                for (Supplier<SAEModifiers.Modifier> modSup : activeModifiers) {
                    layer.addModifier(modSup.get());
                }
                nextPlayer = layer;
            }
        }
        
        // A fade is built only when something is showing; if a fade is already running, it becomes
        // the source, so the new fade blends from the mixed pose.
        if (fadeLength > 0 && (currentPlayer != null || currentFade != null)) {
            ISAEAnimation from = currentFade != null ? currentFade : currentPlayer;
            currentFade = new SAEModifiers.Fade(fadeLength, SAEEasing.INOUT_QUAD, from, nextPlayer);
            // The target is recorded now but is ticked only through the fade until the fade
            // finishes.
            currentPlayer = nextPlayer; 
        } else {
            currentFade = null;
            currentPlayer = nextPlayer;
        }
    }

    @Override
    public void tick() {
        if (currentFade != null) {
            currentFade.tick();
            if (currentFade.isFinished()) {
                // The fade hands over to its target, which then ticks on its own.
                currentPlayer = currentFade.getTo();
                currentFade = null;
            }
        } else if (currentPlayer != null) {
            currentPlayer.tick();
            // With the queue empty, advanceQueue sets currentPlayer to null and the controller
            // goes idle.
            if (!currentPlayer.isActive()) {
                // Current stage finished: move on to the next queued stage without fading
                advanceQueue(0);
            }
        }
    }

    @Override
    public boolean isActive() {
        // Active while either a fade or a stage is still running.
        return (currentFade != null && currentFade.isActive()) || (currentPlayer != null && currentPlayer.isActive());
    }

    @Override
    public void setupAnim(float delta) {
        if (currentFade != null) currentFade.setupAnim(delta);
        else if (currentPlayer != null) currentPlayer.setupAnim(delta);
    }

    @Override
    public Vector3f get3DTransform(String partName, TransformType type, float delta, Vector3f fallback) {
        if (currentFade != null) return currentFade.get3DTransform(partName, type, delta, fallback);
        // With nothing playing, the caller's fallback is returned as given.
        return currentPlayer != null ? currentPlayer.get3DTransform(partName, type, delta, fallback) : fallback;
    }

    @Override public SAEFirstPersonMode getFirstPersonMode(float delta) {
        if (currentFade != null) return currentFade.getFirstPersonMode(delta);
        return currentPlayer != null ? currentPlayer.getFirstPersonMode(delta) : SAEFirstPersonMode.NONE;
    }

    @Override public SAEFirstPersonConfig getFirstPersonConfiguration(float delta) {
        if (currentFade != null) return currentFade.getFirstPersonConfiguration(delta);
        // A new default configuration is made on each call when nothing is playing.
        return currentPlayer != null ? currentPlayer.getFirstPersonConfiguration(delta) : new SAEFirstPersonConfig();
    }

    @Override public boolean showsFingers(float delta) {
        if (currentFade != null) return currentFade.showsFingers(delta);
        return currentPlayer != null && currentPlayer.showsFingers(delta);
    }
}
