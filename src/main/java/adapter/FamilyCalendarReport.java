package adapter;

/**
 * One line of the family's premium calendar: a policy holder and the premium that falls due in
 * a month. The month fields are set by reflection under Illustrtaion.getMonthName(), so their
 * names are the English month names.
 */
public class FamilyCalendarReport {

    private String PolicyHolderName;
    private String PolicyHolderPremium;
    public String January, February, March, April, May, June, July, August, September, October, November, December;

    public void setPolicyHolderName(String policyHolderName) {
        PolicyHolderName = policyHolderName;
    }

    public void setPolicyHolderPremium(String policyHolderPremium) {
        PolicyHolderPremium = policyHolderPremium;
    }
}
