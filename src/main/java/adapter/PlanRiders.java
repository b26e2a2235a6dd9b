package adapter;

/**
 * One rider of the plan being added: its name, sum assured and premium.
 */
public class PlanRiders {

    private String RidersName;
    private double RidersPremium;
    private int RidersSum;

    public String getRidersName() {
        return RidersName;
    }

    public void setRidersName(String ridersName) {
        RidersName = ridersName;
    }

    public double getRidersPremium() {
        return RidersPremium;
    }

    public void setRidersPremium(double ridersPremium) {
        RidersPremium = ridersPremium;
    }

    public int getRidersSum() {
        return RidersSum;
    }

    public void setRidersSum(int ridersSum) {
        RidersSum = ridersSum;
    }
}
