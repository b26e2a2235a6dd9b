package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * app.example: /profile/Presentation/FamilyProtector/CreateFamilyReport.php takes the family's
 * report data as JSON (the app's FinalServerModal: header details, one result per plan with its
 * plan entry, riders and the family's yearly cash flow) and answers the report as an HTML page:
 * the plans per member, their riders, the premium calendar, the cash flow with its totals and
 * who prepared it.
 */
class FamilyReport implements HttpHandler {

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonNode report;
        try {
            report = new ObjectMapper().readTree(exchange.getRequestBody());
        } catch (IOException e) {
            report = null;
        }
        if (report == null || !report.path("IFamilyProtectorResultList").isArray()) {
            LocalServer.reply(exchange, 400, "text/plain", "Bad report data".getBytes(StandardCharsets.UTF_8));
            return;
        }
        LocalServer.reply(exchange, 200, "text/html; charset=UTF-8", html(report).getBytes(StandardCharsets.UTF_8));
    }

    static String html(JsonNode report) {
        JsonNode head = report.path("IFamilyHeadReportDetails");
        String title = report.path("PresentationName").asText("");
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>")
                .append(esc(title.isEmpty() ? "BLISS Family Protector" : title)).append("</title></head>\n<body>\n<h1>")
                .append(esc(title.isEmpty() ? "BLISS Family Protector" : title)).append("</h1>\n");
        if (head.isObject())
            page.append("<p>Proposal for ").append(esc(head.path("ProposalFor").asText())).append(", age ")
                    .append(esc(head.path("AgeOfProposedPerson").asText())).append("</p>\n");

        page.append("<h2>Plans</h2>\n<table border=\"1\">\n")
                .append(row("th", "Member", "Relation", "Age", "Plan", "Sum Assured", "Term / PPT", "Premium"));
        StringBuilder calendar = new StringBuilder();
        for (JsonNode result : report.path("IFamilyProtectorResultList")) {
            for (JsonNode plan : result.path("IPlanListClass")) {
                String yearly = plan.path("PremiumYear").asText();
                page.append(row("td", result.path("ProposerName").asText(), result.path("ProposerRelation").asText(),
                        result.path("ProposerAge").asText(), plan.path("PlanNumber").asText() + " - " + plan.path("PlanName").asText(),
                        plan.path("SumAssured").asText(), plan.path("PlanTerm").asText() + " / " + plan.path("PayingTerm").asText(),
                        "N/A".equals(yearly) ? plan.path("PremiumSingle").asText() + " (Single)" : yearly + " (Yearly)"));
                for (JsonNode due : plan.path("FamilyCalendarReports"))
                    for (String month : MONTHS)
                        if (due.hasNonNull(month))
                            calendar.append(row("td", due.path("PolicyHolderName").asText(), month, due.path(month).asText()));
            }
        }
        page.append("</table>\n");

        StringBuilder riders = new StringBuilder();
        for (JsonNode planRiders : report.path("IFamilyPlanRiders"))
            for (JsonNode rider : planRiders)
                riders.append(row("td", rider.path("FamilyName").asText(), rider.path("FamilyProposedPlan").asText(),
                        rider.path("RidersName").asText(), rider.path("RidersSum").asText(), whole(rider.path("RidersPremium").asDouble())));
        if (riders.length() > 0)
            page.append("<h2>Riders</h2>\n<table border=\"1\">\n").append(row("th", "Member", "Plan", "Rider", "Sum Assured", "Premium"))
                    .append(riders).append("</table>\n");
        if (calendar.length() > 0)
            page.append("<h2>Premium Calendar</h2>\n<table border=\"1\">\n").append(row("th", "Policy Holder", "Month", "Premium"))
                    .append(calendar).append("</table>\n");

        long premiums = 0, returns = 0, own = 0;
        page.append("<h2>Family Cash Flow</h2>\n<table border=\"1\">\n").append(row("th", "Year", "Premium", "Returns", "Own Source", "Returns To"));
        for (JsonNode year : report.path("IFamilyIllustrtaionList")) {
            premiums += year.path("CurrentPremium").asLong();
            returns += year.path("LicReturns").asLong();
            own += year.path("OwnSource").asLong();
            page.append(row("td", whole(year.path("CurrentYear").asDouble()), year.path("CurrentPremium").asText(),
                    year.path("LicReturns").asText(), year.path("OwnSource").asText(), year.path("GivenUser").asText("")));
        }
        page.append(row("th", "Total", String.valueOf(premiums), String.valueOf(returns), String.valueOf(own), "")).append("</table>\n");

        if (head.isObject()) {
            page.append("<h2>Prepared By</h2>\n<p>").append(esc(head.path("PreparedBy").asText())).append("<br>")
                    .append(esc(head.path("PreparedByAddress").asText()));
            for (Iterator<Map.Entry<String, JsonNode>> fields = head.fields(); fields.hasNext(); ) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (field.getKey().startsWith("PreparedByExtraLine") && !field.getValue().asText("").isEmpty())
                    page.append("<br>").append(esc(field.getValue().asText()));
            }
            page.append("</p>\n");
        }
        return page.append("</body>\n</html>\n").toString();
    }

    private static String row(String cell, String... values) {
        StringBuilder row = new StringBuilder("<tr>");
        for (String value : values)
            row.append('<').append(cell).append('>').append(esc(value)).append("</").append(cell).append('>');
        return row.append("</tr>\n").toString();
    }

    private static String whole(double value) {
        return String.valueOf(Math.round(value));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
