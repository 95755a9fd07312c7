// Stand-in for the ads SDK's AdRequest.Builder.
package request;

public class RequestBuilder {
    public final int flags;

    public RequestBuilder(int flags) {
        this.flags = flags;
    }
}
