package util.xirrCalc;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The annualised internal rate of return of dated cash flows: the library's Xirr
 * (org.decampo:xirr) under the name the app uses. xirr() returns a fraction, 0.06 for 6%.
 */
public class Xirr extends org.decampo.xirr.Xirr {

    public Xirr(Collection<Transaction> transactions) {
        super(new ArrayList<org.decampo.xirr.Transaction>(transactions));
    }
}
