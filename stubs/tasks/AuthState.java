// Stand-in for the Play Games sign-in state.
package tasks;

public class AuthState {
    public boolean authenticated;
}
