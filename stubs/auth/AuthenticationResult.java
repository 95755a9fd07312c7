// Stand-in for the Play Games sign-in result.
package auth;

public class AuthenticationResult {
    public final boolean isAuthenticated;

    public AuthenticationResult(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }
}
