package unnamed;

/** Throws the failures that compiled suspend code raises. */
public final class Failures {
   private Failures() {
   }

   public static void illegalState(String message) {
      throw new IllegalStateException(message);
   }
}
