package util.xirrCalc;

/**
 * One dated cash flow for {@link Xirr}: the library's transaction (org.decampo:xirr) under the
 * name the app uses. The date is "yyyy-MM-dd".
 */
public class Transaction extends org.decampo.xirr.Transaction {

    public Transaction(double amount, String when) {
        super(amount, when);
    }
}
