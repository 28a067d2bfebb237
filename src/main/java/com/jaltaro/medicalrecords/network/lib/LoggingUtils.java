/*
 * Formats a parameter map as text. The UI form lists only humanized keys and omits values, while
 * the other form lists each key with its value and marks null and empty-string values.
 */
package com.jaltaro.medicalrecords.network.lib;

import java.util.Map;

public class LoggingUtils {

    public static String getHumanReadableParameters(Map<String, Object> params, boolean useInUI) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // BaseNetworkTask passes true, so its request log never contains parameter values.
            if (useInUI) {
                sb.append("\n - " + toReadable(entry.getKey()));
            } else {
                if (entry.getValue() == null) {
                    sb.append("\n" + entry.getKey() + " = @null");
                } else if (entry.getValue().equals("")) {
                    sb.append("\n" + entry.getKey() + " = <empty-string>");
                } else {
                    sb.append("\n" + entry.getKey() + " = " + entry.getValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Capitalizes the first character and puts a space before each later character that is not
     * lowercase. "firstName" becomes "First name"; "user_id" becomes "User _id", then "User  id"
     * with two spaces after the underscore is replaced.
     */
    public static String toReadable(String string) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            Character c = string.charAt(i);
            String out = c.toString();
            if (i == 0) { // If first letter, then capitalize
                result.append(Character.toUpperCase(c));
            } else if (Character.isLowerCase(c)) { // If its lowercase then just append
                result.append(out);
            } else { // Otherwise add space, then append lowercase
                result.append(" " + Character.toLowerCase(c));
            }
        }
        return result.toString().replace("_", " ");
    }
}
