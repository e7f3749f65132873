package unnamed

import android.content.Context
import android.os.Build
import com.example.teamplayer.R
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/** This device as the provider knows it: an id made once and kept in the app's preferences, and the model. */
class DeviceInfo(context: Context) {
    val id: String
    val model: String = Build.MODEL ?: ""

    init {
        val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
        id = prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }
}

/** The signed-in account: its name, balance and server, the end of its package (0: none) and the provider's messages. */
data class UserProfile(
    val id: String,
    val name: String,
    val balance: String,
    val serverId: String,
    val packageUntil: Long,
    val messages: List<String>,
) {
    val hasActivePackage: Boolean get() = packageUntil > System.currentTimeMillis()

    companion object {
        fun from(json: JSONObject): UserProfile {
            val messages = json.optJSONArray("messages")
            return UserProfile(
                json.getString("id"), json.optString("name"), json.optString("balance"), json.optString("serverId"),
                json.optLong("packageUntil"), List(messages?.length() ?: 0) { messages!!.getString(it) }
            )
        }
    }
}

/** Not signed in (Authenticated is the other state). */
object SignedOut : AuthState()

enum class ProfileLoadState { Idle, Loading, Loaded, Failed }

/**
 * The account's credentials. Signing in with the login code the provider issued for this device
 * gets the token, kept by AuthState, which playback checks.
 */
class AccountManager(context: Context, val device: DeviceInfo, private val api: RemoteApi) {
    private val context = context.applicationContext
    private val settings = SettingsRepository(this.context)

    suspend fun getToken(): String? = AuthState.token(context)

    /** A wrong or expired code fails with the login error the app shows. */
    suspend fun signIn(code: String): Result<UserProfile> {
        val body = JSONObject().put("code", code.trim()).put("deviceId", device.id).put("model", device.model)
        val data = api.call("POST", "/v3/auth/login", null, body.toString()) { it.getJSONObject("data") }.getOrElse { error ->
            if (error is ApiError && error.code == 401) {
                return Result.failure(ApiError(401, error.key, context.getString(R.string.login_code_invalid)))
            }
            return Result.failure(error)
        }
        val token = data.getString("token")
        val profile = UserProfile.from(data.getJSONObject("account"))
        AuthState.update(context, Authenticated(Session(token)))
        rememberServer(profile.serverId)
        return Result.success(profile)
    }

    fun signOut() {
        AuthState.update(context, SignedOut)
    }

    /** Runs call with the token; without one it fails as not authorised (403). */
    suspend fun <T> authorized(call: suspend (String) -> Result<T>): Result<T> {
        val token = getToken()
            ?: return Result.failure(ApiError(403, ErrorCodes.c.value, context.getString(R.string.error_not_authorized)))
        return call(token)
    }

    /** Moves the account to another server, which becomes the selected server. */
    suspend fun changeServer(profile: UserProfile, serverId: String): Result<Unit> = authorized { token ->
        val body = JSONObject().put("accountId", profile.id).put("serverId", serverId)
        api.call("POST", "/v3/account/server", token, body.toString()) { }
    }.onSuccess { rememberServer(serverId) }

    private suspend fun rememberServer(serverId: String) = settings.edit(SelectActionLambda(2, null, serverId))
}

/** The session: sign-in state, the account's profile and messages, and whether it has an active package. */
class UserSessionController(
    settings: SettingsRepository,
    private val account: AccountManager,
    val scope: CoroutineScope,
    private val api: RemoteApi,
) {
    private val loginFlow = MutableStateFlow<AuthState>(SignedOut)
    val loginState: StateFlow<AuthState> = loginFlow.asStateFlow()
    private val profileFlow = MutableStateFlow<UserProfile?>(null)
    val profile: StateFlow<UserProfile?> = profileFlow.asStateFlow()
    private val subscriptionFlow = MutableStateFlow(false)
    val hasActiveSubscription: StateFlow<Boolean> = subscriptionFlow.asStateFlow()
    private val messagesFlow = MutableStateFlow<List<String>>(emptyList())
    val messages: StateFlow<List<String>> = messagesFlow.asStateFlow()
    private val loadFlow = MutableStateFlow(ProfileLoadState.Idle)
    val profileLoadState: StateFlow<ProfileLoadState> = loadFlow.asStateFlow()
    val serverChangePending = AtomicBoolean(false)
    var refreshJob: Job? = null

    suspend fun login(code: String): Result<UserProfile> = account.signIn(code).onSuccess { publish(it) }

    /** The account, or null when not signed in or the token is refused. */
    suspend fun fetchAccount(): UserProfile? = if (account.getToken() == null) null else loadUserProfile()

    suspend fun loadUserProfile(): UserProfile? {
        loadFlow.value = ProfileLoadState.Loading
        val result = account.authorized { token ->
            api.call("GET", "/v3/account", token, null) { UserProfile.from(it.getJSONObject("data")) }
        }
        result.onSuccess { publish(it) }.onFailure { error ->
            loadFlow.value = ProfileLoadState.Failed
            // A refused token ends the session.
            if (error is ApiError && error.code == 401) {
                account.signOut()
                loginFlow.value = SignedOut
                profileFlow.value = null
                subscriptionFlow.value = false
            }
        }
        return result.getOrNull()
    }

    suspend fun reloadProfile() {
        loadUserProfile()
    }

    suspend fun refreshProfile() {
        loadUserProfile()
    }

    /** Reloads the profile every 15 minutes while the session runs. */
    suspend fun observeProfile() {
        while (true) {
            delay(15 * 60_000L)
            loadUserProfile()
        }
    }

    private suspend fun publish(profile: UserProfile) {
        account.getToken()?.let { loginFlow.value = Authenticated(Session(it)) }
        profileFlow.value = profile
        subscriptionFlow.value = profile.hasActivePackage
        messagesFlow.value = profile.messages
        serverChangePending.set(false)
        loadFlow.value = ProfileLoadState.Loaded
    }
}
