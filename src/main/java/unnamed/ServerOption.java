/*
 * Immutable id and display name pair for a server choice, compared by value.
 */
package unnamed;

public final class ServerOption {
   public final String id;
   public final String name;

   public ServerOption(String id, String name) {
      this.id = id;
      this.name = name;
   }

   /** The name, as the server lists show it (PlayerViewModel's serverOptions). */
   public final String getTitle() {
      return this.name;
   }

   @Override
   public final boolean equals(Object object) {
      if (this != object) {
         if (object instanceof ServerOption) {
            ServerOption other = (ServerOption) object;
            // Equal only when both id and name match; both fields must be non-null, since equals
            // and hashCode call methods on them.
            return this.id.equals(other.id) && this.name.equals(other.name);
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Combines the fields as id hash times 31 plus name hash, consistent with equals.
      return this.id.hashCode() * 31 + this.name.hashCode();
   }

   @Override
   public final String toString() {
      return "ServerOption(id=" + this.id + ", name=" + this.name + ")";
   }
}
