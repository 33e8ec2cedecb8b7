/*
 * Converts a text script of move commands into an SAEAnimation whose part rotations run one move
 * after another on a single shared clock. Tabs, blank lines and lines starting with "#" are
 * dropped first. Each "move" line then appends a hold keyframe and an eased target keyframe to the
 * timeline picked by its part name's axis suffix. The summed time becomes the end tick and the
 * stop tick.
 */
package net.pritafen.animator.data;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SAEQuark {

    /**
     * Any exception, such as a line with too few fields or a non-numeric field, is printed. The
     * partly built animation is still returned, and this method leaves its endTick and stopTick
     * unset.
     */
    public static SAEAnimation read(InputStream in) {
        SAEAnimation anim = new SAEAnimation();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            List<List<String>> lines = new ArrayList<>();
            reader.lines().forEach(line -> {
                String s = line.replace("\t", "").trim();
                if (!s.isEmpty() && !s.startsWith("#")) {
                    lines.add(Arrays.asList(s.split(" ")));
                }
            });

            int time = 0;
            for (List<String> block : lines) {
                if (block.get(0).equals("move")) {
                    String partName = mapPart(block.get(1));
                    String axis = block.get(1).substring(block.get(1).lastIndexOf('_') + 1);
                    
                    // The duration field is scaled by 0.02 * 20, so 50 becomes 20 ticks; the int
                    // cast drops any fraction.
                    int len = (int) (Integer.parseInt(block.get(2)) * 0.02 * 20);
                    float val = Float.parseFloat(block.get(3));
                    SAEEasing ease = SAEEasing.fromString(block.size() > 4 ? block.get(4) : "inoutquad");

                    SAEAnimation.Part part = anim.getOrCreatePart(partName);
                    // Suffix "x" picks pitch, "y" picks yaw, and anything else picks roll, so
                    // "head_z" drives roll.
                    SAEAnimation.Timeline tl = axis.equals("x") ? part.pitch : (axis.equals("y") ? part.yaw : part.roll);
                    
                    // Hold the previous value (or 0) until this move starts
                    float prevVal = tl.keyframes.isEmpty() ? 0 : tl.keyframes.get(tl.keyframes.size()-1).value.eval(0);
                    tl.add(time, prevVal, SAEEasing.CONSTANT, null);
                    tl.add(time + len, val, ease, null);
                    
                    time += len;
                }
            }
            anim.endTick = time;
            anim.stopTick = time;
        } catch (Exception e) { e.printStackTrace(); }
        return anim;
    }

    /**
     * Matches on name prefixes; "body" and any unmatched name both map to torso.
     */
    private static String mapPart(String quarkPart) {
        if (quarkPart.startsWith("head")) return "head";
        if (quarkPart.startsWith("body")) return "torso";
        if (quarkPart.startsWith("right_arm")) return "rightArm";
        if (quarkPart.startsWith("left_arm")) return "leftArm";
        if (quarkPart.startsWith("right_leg")) return "rightLeg";
        if (quarkPart.startsWith("left_leg")) return "leftLeg";
        return "torso";
    }
}
