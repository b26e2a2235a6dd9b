/*
 * Collects every part of the family report in one object so that JsonHelper can write it as one
 * JSON text. The class has only setters, and JsonHelper reads the private fields directly. Each
 * field name is therefore a JSON key, and renaming a field changes the JSON that is posted.
 */
package adapter;

import java.util.List;

/**
 * Everything the family report is made from; JsonHelper turns it into the JSON posted to
 * CreateFamilyReport.php.
 */
public class FinalServerModal {

    private FamilyHeadReportDetails IFamilyHeadReportDetails;
    private List<FamilyProtectorResultList> IFamilyProtectorResultList;
    /**
     * The lists set here, including the illustration rows and the riders grouped in inner lists,
     * are the caller's own list objects, not copies. A list that is never set stays null, and
     * Jackson's default settings write it as JSON null.
     */
    private List<Illustrtaion> IFamilyIllustrtaionList;
    private boolean AllowAgentCopy;
    private boolean AllowCommissionCopy;
    private String PresentationName;
    private List<String> SelectedImages;
    private List<List<FamilyRiders>> IFamilyPlanRiders;
    private List<PlanListClass> IPlanLists;

    public void setIFamilyHeadReportDetails(FamilyHeadReportDetails details) {
        IFamilyHeadReportDetails = details;
    }

    public void setIFamilyProtectorResultList(List<FamilyProtectorResultList> results) {
        IFamilyProtectorResultList = results;
    }

    public void setIFamilyIllustrtaionList(List<Illustrtaion> illustration) {
        IFamilyIllustrtaionList = illustration;
    }

    public void setAllowAgentCopy(boolean allowAgentCopy) {
        AllowAgentCopy = allowAgentCopy;
    }

    public void setAllowCommissionCopy(boolean allowCommissionCopy) {
        AllowCommissionCopy = allowCommissionCopy;
    }

    public void setPresentationName(String presentationName) {
        PresentationName = presentationName;
    }

    public void setSelectedImages(List<String> selectedImages) {
        SelectedImages = selectedImages;
    }

    public void setIFamilyPlanRiders(List<List<FamilyRiders>> riders) {
        IFamilyPlanRiders = riders;
    }

    public void setIPlanLists(List<PlanListClass> planLists) {
        IPlanLists = planLists;
    }
}
