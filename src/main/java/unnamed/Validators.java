package unnamed;

import java.util.regex.Pattern;

public class Validators {

    // 12 digits, not starting with 0 or 1
    private static final Pattern AADHAAR_PATTERN = Pattern.compile("[2-9][0-9]{11}");
    // five letters, four digits, one letter
    private static final Pattern PAN_PATTERN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");

    public static boolean isValidAadhaar(String aadhaar) {
        return AADHAAR_PATTERN.matcher(aadhaar).matches();
    }

    public static boolean isValidPan(String pan) {
        return PAN_PATTERN.matcher(pan).matches();
    }
}
