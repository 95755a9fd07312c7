// Stand-in for the Play Games operation that submits a leaderboard score (the best one is kept).
package com.google.android.gms.internal.ads;

public class hy0 {
    public final String id;
    public final long score;

    public hy0(String id, long score) {
        this.id = id;
        this.score = score;
    }
}
