// Stand-in for the Play Games operation that submits a leaderboard score (the best one is kept).
package games;

public class SubmitScore {
    public final String id;
    public final long score;

    public SubmitScore(String id, long score) {
        this.id = id;
        this.score = score;
    }
}
