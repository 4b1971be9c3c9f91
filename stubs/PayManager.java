// Stand-in for the carrier/app-store payment service: it never takes money and answers "not paid".
// Only a test may make it answer "paid" (setPaidForTest); nothing in the game does.
public class PayManager {
    public byte lastRequest = -1;      // id of the last pay() call, -1 before any
    private boolean paidForTest;

    public boolean pay(byte id) {
        lastRequest = id;
        return paidForTest;
    }

    /** Test only. */
    public void setPaidForTest(boolean p) {
        paidForTest = p;
    }
}
