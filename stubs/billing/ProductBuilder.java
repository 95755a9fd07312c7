// Stand-in for the billing library's Product.Builder; with an id and a kind it is also the Play Games
// operation on that id (1 unlock an achievement, 2 a leaderboard's screen).
package billing;

public class ProductBuilder {
    public final int kind;
    public String productId;

    public ProductBuilder(int kind) {
        this.kind = kind;
    }

    public ProductBuilder(String productId, int kind) {
        this.productId = productId;
        this.kind = kind;
    }
}
