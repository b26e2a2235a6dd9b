package adapter;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON of the report models: every field under its own name (ProposerName, IPlanLists, ...).
 */
public class JsonHelper {

    /** The JSON text, or null when the object cannot be written. */
    public static String ToJson(Object value) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
            mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            return mapper.writeValueAsString(value);
        } catch (Exception e) {
            return null;
        }
    }
}
