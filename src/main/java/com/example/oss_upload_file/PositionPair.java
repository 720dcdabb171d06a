/*
 * Immutable pair of two ints used as the counter map key for one upload slot; equals compares both
 * fields and hashCode combines them.
 */
package com.example.oss_upload_file;

public class PositionPair {
    public final int position;
    public final int position2;

    public PositionPair(int position, int position2) {
        this.position = position;
        this.position2 = position2;
    }

    // 必须实现 hashCode 和 equals，确保 ConcurrentHashMap 正确识别相同的键
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PositionPair)) return false;
        PositionPair other = (PositionPair) obj;
        return position == other.position && position2 == other.position2;
    }

    @Override
    public int hashCode() {
        // e.g. (1, 2) gives 31 + 2 = 33 and (0, 33) also gives 33; equals still tells such pairs
        // apart.
        return 31 * position + position2;
    }
}
