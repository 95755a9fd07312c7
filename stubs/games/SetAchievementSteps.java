// Stand-in for the Play Games operation that sets an incremental achievement's steps (kept at the highest).
package games;

public class SetAchievementSteps {
    public final String id;
    public final int steps;

    public SetAchievementSteps(String id, int steps) {
        this.id = id;
        this.steps = steps;
    }
}
