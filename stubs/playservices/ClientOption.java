// Stand-in for a Play services client option; also names the Play Games screens.
package playservices;

public class ClientOption {
    public static final ClientOption ACHIEVEMENTS = new ClientOption(3);
    public static final ClientOption LEADERBOARDS = new ClientOption(4);

    public final int value;

    public ClientOption(int value) {
        this.value = value;
    }
}
