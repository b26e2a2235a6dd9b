package calculation_fin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Revival of a lapsed policy: the premiums due from the first unpaid premium (FUP) up to the
 * calculation date, and the late fee, simple interest at the given yearly rate on each premium
 * from its due date to the calculation date. Due dates follow the policy's schedule, the date of
 * commencement (DOC) plus whole steps of the mode (12, 6, 3 or 1 months). Dates are dd/MM/yyyy.
 */
public class LateFeeCalc {

	public String latefeecalculate(String name, String fupDate, String calcDate, double rate,
			String planNo, String mode, double premium, String docDate) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		format.setLenient(false);
		// Whole days apart, with no daylight-saving hour in between.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date fup = format.parse(fupDate);
		Date calc = format.parse(calcDate);
		// A DOC after the FUP can't be the schedule's start: the FUP is then taken as its start.
		Date doc = format.parse(docDate).after(fup) ? fup : format.parse(docDate);
		int months = getModeMonths(mode);

		int installments = 0;
		double premiums = 0, interest = 0;
		Calendar due = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		for (int step = 0;; step++) {
			due.setTime(doc);
			due.add(Calendar.MONTH, step * months);
			if (due.getTime().after(calc)) {
				break;
			}
			if (!due.getTime().before(fup)) {
				long days = (calc.getTime() - due.getTimeInMillis()) / (24L * 60 * 60 * 1000);
				installments++;
				premiums += premium;
				interest += premium * rate / 100 * days / 365;
			}
		}
		long premiumDue = Math.round(premiums);
		long lateFee = Math.round(interest);
		if (installments == 0) {
			return "No premium is due on " + calcDate;
		}
		return "Installments Due : " + installments
				+ "\nPremium Due : Rs. " + premiumDue
				+ "\nLate Fee (Interest) : Rs. " + lateFee
				+ "\nTotal Amount Payable : Rs. " + (premiumDue + lateFee);
	}

	/** Months between two due dates; any other mode than these four is taken as yearly. */
	private static int getModeMonths(String mode) {
		if (mode.equalsIgnoreCase("Half Yearly")) {
			return 6;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			return 3;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			return 1;
		}
		return 12;
	}
}
