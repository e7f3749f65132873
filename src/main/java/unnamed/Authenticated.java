/*
 * Auth state that carries a non-null session. Equality, hash code and text form all come from that
 * session, so two Authenticated values are equal exactly when their sessions are equal.
 */
package unnamed;

import java.util.Objects;

public final class Authenticated extends AuthState {
    public final Session session;

    public Authenticated(final Session session) {
        super();
        // getClass throws NullPointerException for a null session, so session is never null after
        // construction and hashCode can call it directly.
        session.getClass();
        this.session = session;
    }

    @Override
    public final String toString() {
        return "Authenticated(session=" + this.session + ")";
    }

    @Override
    public final int hashCode() {
        return this.session.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Authenticated) {
                return Objects.equals(this.session, ((Authenticated) other).session);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
