package localserver;

import java.util.Map;

/**
 * /index.php?route=sale/mregister/otpsmsnew&upc=product&mobile=number&sig=app hash: sends the
 * licence key and PIN of a licence bought with that mobile number by SMS. No licence has been
 * sold, so every valid number is answered "not registered" and no SMS goes out.
 */
class OtpSms extends LocalServer.TextHandler {

    @Override
    String answer(Map<String, String> query) {
        String mobile = query.getOrDefault("mobile", "");
        String product = query.getOrDefault("upc", "");
        if (product.isEmpty()) {
            return null;
        }
        if (!mobile.matches("[0-9]{10}")) {
            return "Please enter a valid 10 digit mobile number.";
        }
        return "Mobile number " + mobile + " is not registered for " + product + ".";
    }
}
