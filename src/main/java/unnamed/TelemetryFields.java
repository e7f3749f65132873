/*
 * Holds two fixed key lists for telemetry and a helper that reduces any value to a short token.
 */
package unnamed;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import kotlin.collections.SetsKt;

public abstract class TelemetryFields {
   public static final List sensitiveKeys;
   public static final Set allowedKeys;

   /**
    * Returns null for null input or for input that is empty after StringUtils.trim. Otherwise each
    * character outside letters, digits, underscore, dot, colon and hyphen becomes an underscore,
    * and at most 64 characters are kept; for example "a b/c" gives "a_b_c".
    */
   public static final String sanitizeValue(Object value) {
      if (value != null) {
         String input = value.toString();
         if (input != null) {
            CharSequence trimmed = StringUtils.trim(input).toString();
            if (trimmed != null) {
               if (trimmed.length() <= 0) {
                  trimmed = null;
               }

               if (trimmed != null) {
                  Pattern pattern = Pattern.compile("[^A-Za-z0-9_.:-]");
                  String sanitized = pattern.matcher(trimmed).replaceAll("_");
                  return StringUtils.take(64, sanitized);
               }
            }
         }
      }

      return null;
   }

   static {
      sensitiveKeys = ArrayUtils.asList(new String[]{"url", "token", "secret", "password", "header", "cookie", "user_id", "userid", "channel", "title", "epg"});
      allowedKeys = SetsKt.setOf(new String[]{"operation", "attempt", "failure_code", "will_retry", "wait_ms", "stage", "trigger", "outcome", "reason", "strategy", "session_kind", "should_schedule", "reprepare_in_window", "code", "manual"});
   }
}
