package dev.kosmx.playerAnim.api.layered;

/** Stand-in for PlayerAnimator's AnimationStack (no registry serves PlayerAnimator): active while something plays on it. */
public class AnimationStack {
    private boolean playing;

    public void play() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public boolean isActive() {
        return playing;
    }
}
