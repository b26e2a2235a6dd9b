package norvorix;

import android.content.Context;

import com.velberio.bliss_norvorix.Logic;

import adapter.Illustrtaion;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * IdeaMixCalculator's run for the plans of one Family Protector member, whose yearly rows are then
 * handed on as the report's rows (Logic.ReportIllustration): one Illustrtaion per year, named
 * after the member, the plan and the month its premium falls due.
 */
public class FamilyMixCalculator extends IdeaMixCalculator {

    private final ArrayList<BIMData> PlanData;
    private final IdeaMixModel MixModel;

    public FamilyMixCalculator(Context context, String dbPath, ArrayList<BIMData> bimDataList, IdeaMixModel ideaMixModel) {
        super(context, dbPath, bimDataList, ideaMixModel);
        PlanData = bimDataList;
        MixModel = ideaMixModel;
    }

    @Override
    public int calculateSpecificPlan() {
        int calculated = super.calculateSpecificPlan();
        BIMData plan = PlanData.get(0);
        String monthName = new DateFormatSymbols(Locale.ENGLISH).getMonths()[CommencementMonth(plan)];
        for (PreviewModel row : MixModel.getLinkedMap().values()) {
            Illustrtaion illustration = new Illustrtaion();
            illustration.setGivenUser(MixModel.getName());
            illustration.setPlanType(plan.getPlanName());
            illustration.setMonthName(monthName);
            illustration.setCurrentYear((double) row.getYear());
            illustration.setCurrentAge(row.getAge());
            illustration.setCurrentPremium(row.getPremium());
            illustration.setNormalCover(row.getRiskCoverNormal());
            illustration.setAccidentalCover(row.getRiskCoverAccidential());
            illustration.setLicReturns(row.getAmountRecieved());
            illustration.setOwnSource(row.getPremiumOwn());
            illustration.setTaxSaved(row.getTaxSaved());
            illustration.setSurrenderAmount(row.getSurrenderValue());
            illustration.setLoanAmount(row.getLoanValue());
            illustration.setNav(row.getNavValue());
            illustration.setChargesDeducted(row.getChargesDeducted());
            Logic.ReportIllustration.add(illustration);
        }
        return calculated;
    }

    /** The month (0-11) of the plan's date of commencement (d/M/yyyy), or of today without one. */
    private static int CommencementMonth(BIMData plan) {
        Date date = plan.getDate();
        try {
            if (plan.getStrDate() != null)
                date = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH).parse(plan.getStrDate());
        } catch (java.text.ParseException ignored) {
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }
}
