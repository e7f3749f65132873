package unnamed

import android.content.Context

/**
 * The account's sign-in state. Signing in reaches Authenticated(session); the session's token is
 * kept in the app's preferences, where AccountManager reads it, and playback is authorised while
 * one is kept there.
 */
abstract class AuthState {
    companion object {
        private const val PREFS = "auth_state"
        private const val TOKEN = "session_token"

        /** The kept session token; null when signed out. */
        fun token(context: Context): String? = prefs(context).getString(TOKEN, null)

        @JvmStatic
        fun isAuthorized(context: Context): Boolean = !token(context).isNullOrBlank()

        /** Records the state that signing in or out reached. */
        @JvmStatic
        fun update(context: Context, state: AuthState) {
            prefs(context).edit().putString(TOKEN, (state as? Authenticated)?.session?.token).apply()
        }

        private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }
}

/** A signed-in session: the token the provider issued. */
data class Session(val token: String)
