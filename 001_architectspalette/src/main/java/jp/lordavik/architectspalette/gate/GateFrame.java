/*
 * Describes a vertical 3x3 gate opening set along the X or Z axis, anchored at its lower-left
 * interior block. It gives the interior blocks, the ring of frame blocks around them and the
 * opening's centre. safeExit picks a standing spot just outside the gate on the side the reference
 * location is on, and tries the other side if that spot is unsafe.
 */
package jp.lordavik.architectspalette.gate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Axis;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public record GateFrame(
        World world,
        Axis axis,
        int leftX,
        int bottomY,
        int leftZ
) {
    public static final int INTERIOR_WIDTH = 3;
    public static final int INTERIOR_HEIGHT = 3;

    /**
     * Y is rejected because the opening must stand vertically.
     */
    public GateFrame {
        if (axis != Axis.X && axis != Axis.Z) {
            throw new IllegalArgumentException("ゲート軸はXまたはZである必要があります");
        }
    }

    /**
     * horizontal runs along the axis and vertical runs upward; offsets of -1 or 3 address the
     * frame rather than the interior.
     */
    public Block blockAt(int horizontal, int vertical) {
        int x = leftX + (axis == Axis.X ? horizontal : 0);
        int z = leftZ + (axis == Axis.Z ? horizontal : 0);
        return world.getBlockAt(x, bottomY + vertical, z);
    }

    public List<Block> interiorBlocks() {
        List<Block> result = new ArrayList<>(INTERIOR_WIDTH * INTERIOR_HEIGHT);
        for (int horizontal = 0; horizontal < INTERIOR_WIDTH; horizontal++) {
            for (int vertical = 0; vertical < INTERIOR_HEIGHT; vertical++) {
                result.add(blockAt(horizontal, vertical));
            }
        }
        return result;
    }

    /**
     * The top and bottom rows span horizontal -1 to 3 (10 blocks, corners included), and the side
     * columns add 6 more, giving 16 blocks with no duplicates.
     */
    public List<Block> frameBlocks() {
        List<Block> result = new ArrayList<>(16);
        for (int horizontal = -1; horizontal <= INTERIOR_WIDTH; horizontal++) {
            result.add(blockAt(horizontal, -1));
            result.add(blockAt(horizontal, INTERIOR_HEIGHT));
        }
        for (int vertical = 0; vertical < INTERIOR_HEIGHT; vertical++) {
            result.add(blockAt(-1, vertical));
            result.add(blockAt(INTERIOR_WIDTH, vertical));
        }
        return result;
    }

    public Location center() {
        // 1.5 lands in the middle of the centre column along the axis, and 0.5 centres across the
        // gate's one-block thickness.
        double x = leftX + (axis == Axis.X ? 1.5 : 0.5);
        double z = leftZ + (axis == Axis.Z ? 1.5 : 0.5);
        return new Location(world, x, bottomY + 1.5, z);
    }

    public Location safeExit(Location reference) {
        int preferredSign = sideSign(reference);
        Location preferred = exitCandidate(preferredSign);
        if (isSafe(preferred)) {
            return preferred;
        }
        Location opposite = exitCandidate(-preferredSign);
        if (isSafe(opposite)) {
            return opposite;
        }
        // どちら側も安全でない場合は、入ってきた側の候補をそのまま返す。
        return preferred;
    }

    /**
     * The plane runs through the middle of the gate's thickness; a reference exactly on it counts
     * as the +1 side.
     */
    private int sideSign(Location reference) {
        double plane = axis == Axis.X ? leftZ + 0.5 : leftX + 0.5;
        double coordinate = axis == Axis.X ? reference.getZ() : reference.getX();
        return coordinate >= plane ? 1 : -1;
    }

    /**
     * The spot is 2.5 blocks out from the centre, feet just above the bottom row's level, with yaw
     * facing away from the gate (0 is +Z, -90 is +X).
     */
    private Location exitCandidate(int sign) {
        Location center = center();
        center.setY(bottomY + 0.05);
        if (axis == Axis.X) {
            center.add(0, 0, sign * 2.5);
        } else {
            center.add(sign * 2.5, 0, 0);
        }
        center.setYaw(axis == Axis.X
                ? (sign > 0 ? 0.0F : 180.0F)
                : (sign > 0 ? -90.0F : 90.0F));
        center.setPitch(0.0F);
        return center;
    }

    /**
     * Needs passable feet and head blocks above a solid floor.
     */
    private static boolean isSafe(Location location) {
        Block feet = location.getBlock();
        Block head = feet.getRelative(0, 1, 0);
        Block floor = feet.getRelative(0, -1, 0);
        return feet.isPassable()
                && head.isPassable()
                && floor.getType().isSolid();
    }
}
