// Part of the stand-in for the app's backend server (see Backend): the texts of its refusals. The
// app looks inside some of them for its own strings (driverPoint and less for "points too low",
// error_not_exist_phone for an unknown phone), so they are read from the app's strings.xml
// (src/main/res/values/strings.xml under the working folder, or the file named by the system
// property backend.strings); the values below are that file's, used when it is not there.
package stub.backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Texts {

    private static final Pattern STRING = Pattern.compile("<string name=\"([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL);

    private final Map<String, String> values = new HashMap<String, String>();

    Texts() {
        values.put("countryCode", "+1");
        values.put("driverPoint", "driver points");
        values.put("less", "not enough");
        values.put("error_not_exist_phone", "phone number is not registered");
        values.put("alert_invalid_pass", "The phone number or password is incorrect.");
        values.put("alert_already_phone", "This phone number is already registered.");
        values.put("error_display_no", "This display number cannot be used.");
        values.put("failed_aleady_ing", "This order has already been taken.");
        values.put("error_get_vbank_info", "The deposit account could not be loaded.");
        values.put("failedWithdrawRequestMsg", "Your withdrawal request failed.");
        File file = new File(System.getProperty("backend.strings", "src/main/res/values/strings.xml"));
        if (file.isFile()) {
            try {
                Matcher m = STRING.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                while (m.find()) {
                    if (values.containsKey(m.group(1))) {
                        values.put(m.group(1), unescape(m.group(2)));
                    }
                }
            } catch (IOException e) {
                System.out.println("[backend] strings not read from " + file + ": " + e);
            }
        }
    }

    private static String unescape(String s) {
        s = s.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s.replace("\\'", "'").replace("\\\"", "\"").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }

    String get(String name) {
        return values.get(name);
    }

    /** The refusal of an accept for a driver whose points are too low: holds driverPoint and less. */
    String pointsTooLow() {
        return "Your " + get("driverPoint") + " are " + get("less") + " to take this order.";
    }

    /** The refusal of a code for an unknown phone: holds error_not_exist_phone. */
    String unknownPhone() {
        return "This " + get("error_not_exist_phone") + ".";
    }
}
