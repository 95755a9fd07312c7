// Stand-in for the ads SDK's AdError: a code and a message.
package f3;

public class n_2 {
    public final int a;
    public final String b;

    public n_2(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
