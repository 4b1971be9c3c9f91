// Stand-in for the carrier/app-store payment service: it never takes money and answers "not paid".
// Only a test may make it answer "paid" (setPaidForTest); nothing in the game does.
public class PayManager {
    public byte lastRequest = -1;      // id of the last pay() call, -1 before any
    public int requests;               // number of pay() calls
    private boolean paid;              // last answer
    private boolean paidForTest;

    public boolean pay(byte id) {
        lastRequest = id;
        requests++;
        paid = paidForTest;
        return paid;
    }

    public boolean isPaid() {
        return paid;
    }

    /** Test only. */
    public void setPaidForTest(boolean p) {
        paidForTest = p;
    }
}
