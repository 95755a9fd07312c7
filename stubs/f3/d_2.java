// Stand-in for the ads SDK's ad listener, also taken as the full-screen content callback.
package f3;

public abstract class d_2 {
    /** Closed (dismissed). */
    public abstract void a();

    /** Failed to load or to show. */
    public abstract void b(n_2 error);

    /** Impression. */
    public abstract void c();

    /** Opened (shown). */
    public abstract void f();

    /** Clicked. */
    public abstract void u();
}
