// Stand-in for the ads SDK's AdRequest.
package request;

public class LoadRequest {
    public final RequestBuilder builder;

    public LoadRequest(RequestBuilder builder) {
        this.builder = builder;
    }
}
