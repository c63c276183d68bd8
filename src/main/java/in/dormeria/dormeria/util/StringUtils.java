/*
 * Holds a text-splitting helper.
 */
package in.dormeria.dormeria.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * Splits text into consecutive pieces of at most n characters; "" gives an empty list.
     */
    public static List<String> getStrList(String text, int n) {
        List<String> list = new ArrayList<>();
        // Example: "abcde" with n 2 gives "ab", "cd", "e". n must be positive for start to
        // advance.
        for (int start = 0; start < text.length(); start += n) {
            list.add(text.substring(start, Math.min(text.length(), start + n)));
        }
        return list;
    }
}
