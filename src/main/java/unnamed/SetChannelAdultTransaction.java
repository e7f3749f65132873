/*
 * An Observer that runs one UPDATE on a SqlConnection, setting isAdult for the channel with the
 * given backend id within one playlist, and returns Unit. The prepared statement is closed in
 * finally, even when binding or step throws.
 */
package unnamed;

import kotlin.Unit;

public final class SetChannelAdultTransaction implements Observer {
    public final boolean enabled;
    public final long backendChannelId;
    public final long playlistId;

    public SetChannelAdultTransaction(boolean z, long j, long j2) {
        this.enabled = z;
        this.backendChannelId = j;
        this.playlistId = j2;
    }

    @Override // unnamed.Observer
    public final Object execute(Object obj) {
        boolean z = this.enabled;
        long j = this.backendChannelId;
        long j2 = this.playlistId;
        SqlConnection database = (SqlConnection) obj;
        // A null connection throws NullPointerException before any SQL is prepared.
        database.getClass();
        Statement statement = database.prepare("UPDATE channels SET isAdult = ? WHERE backendChannelId = ? AND playlistId = ?");
        try {
            // Bind indexes are 1-based and follow the order of the ? placeholders. The boolean is
            // stored as 1 or 0.
            statement.bindLong(1, z ? 1L : 0);
            statement.bindLong(2, j);
            statement.bindLong(3, j2);
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }
}
