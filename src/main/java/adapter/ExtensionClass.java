package adapter;

/**
 * String helpers that remove a whole token, repeated, from either end.
 */
public class ExtensionClass {

    public static String TrimStart(String text, String token) {
        while (!token.isEmpty() && text.startsWith(token))
            text = text.substring(token.length());
        return text;
    }

    public static String TrimEnd(String text, String token) {
        while (!token.isEmpty() && text.endsWith(token))
            text = text.substring(0, text.length() - token.length());
        return text;
    }
}
