package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** A column of rows in the provider container (or inside another panel): a title, the rows with one highlighted, a status line. */
class RowCard(private val activity: MainActivity, title: String) {
    @JvmField val root = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        addView(text(20f).also { it.text = title })
    }
    @JvmField val rowsView = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private val note = text(16f)
    private val status = text(16f)
    @JvmField var rows: List<String> = emptyList()
    @JvmField var focus = 0

    init {
        root.addView(rowsView)
        root.addView(note)
        root.addView(status)
    }

    private fun text(sp: Float) = TextView(activity).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        val pad = (6 * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
    }

    fun setRows(texts: List<String>) {
        rows = texts
        focus = focus.coerceIn(0, (texts.size - 1).coerceAtLeast(0))
        rowsView.removeAllViews()
        texts.forEachIndexed { i, row ->
            rowsView.addView(text(18f).also {
                it.text = row
                it.background = if (i == focus) ColorDrawable(FOCUS) else null
            })
        }
    }

    fun setStatus(text: String) = show(status, text)

    /** A line about the highlighted row (the package's quote). */
    fun setNote(text: String) = show(note, text)

    private fun show(view: TextView, text: String) {
        view.text = text
        view.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    /** UP/DOWN move the highlight; true when it was one of them. */
    fun move(keyCode: Int): Boolean {
        val step = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> -1
            KeyEvent.KEYCODE_DPAD_DOWN -> 1
            else -> return false
        }
        focus = (focus + step).coerceIn(0, (rows.size - 1).coerceAtLeast(0))
        setRows(rows)
        return true
    }

    /** Shown as a detail column beside the collapsed menu, in the provider container. */
    fun showIn(container: ViewGroup) {
        if (root.parent == null) {
            root.background = ColorDrawable(PANEL_COLOR)
            container.addView(root, FrameLayout.LayoutParams(
                activity.resources.getDimensionPixelSize(R.dimen.panel_detail_width), ViewGroup.LayoutParams.MATCH_PARENT,
            ).apply { marginStart = activity.resources.getDimensionPixelSize(R.dimen.panel_menu_collapsed_width) })
        }
        root.visibility = View.VISIBLE
    }

    fun isShown() = root.parent != null && root.visibility == View.VISIBLE

    fun hide() {
        root.visibility = View.GONE
    }

    private companion object {
        const val FOCUS = 0x33FFFFFF
        const val PANEL_COLOR = -0x1f000000
    }
}

/**
 * The Account, Fund and SortProfile screens' actions (PanelModel's show/hide hooks for them, and the server panel's):
 * the account's packages with the highlighted one's quote, buying it, a promo code, cancelling, the top-up's payment
 * systems, and the sort profiles of the account's slots (save the current order, rename, delete, apply).
 */
class AccountScreens(private val activity: MainActivity) {
    private val vm get() = activity.viewModel()
    private val account = RowCard(activity, activity.getString(R.string.account_actions_title))
    private val fund = RowCard(activity, activity.getString(R.string.fund_title))
    private val sort = RowCard(activity, activity.getString(R.string.sort_title))
    private var packages: List<PackageInfo> = emptyList()
    private val promo = StringBuilder()
    private val name = StringBuilder()
    private var profiles: Map<Int, SortProfile> = emptyMap()
    private var job: Job? = null
    private var fundPanel: FundPanel? = null
    private val scope get() = activity.lifecycleScope
    private val container: ViewGroup get() = activity.controllerProvider.config.container

    /** The account panel (PanelActionTask 25) with the action rows under its texts. */
    fun showAccount() {
        PanelActionTask(activity, 25).invoke()
        val panel = activity.controllerProvider.accountPanel?.binding?.root ?: return
        if (account.root.parent == null) panel.addView(account.root)
        account.root.visibility = View.VISIBLE
        account.setStatus("")
        job?.cancel()
        job = scope.launch {
            val service = vm.serviceHolder
            // The packages loaded, the highlighted one's quote follows.
            launch {
                service.packages.collect { list ->
                    packages = list
                    drawAccount()
                    list.getOrNull(account.focus)?.let { vm.refreshPackages(it.packageId.toInt()) }
                }
            }
            service.quote.collect { drawAccount() }
        }
        vm.refreshPackages(0)
    }

    fun hideAccount() {
        PanelActionTask(activity, 26).invoke()
        job?.cancel()
    }

    private fun drawAccount() {
        val quote = vm.serviceHolder.quote.value
        account.setRows(packages.map { activity.getString(R.string.account_package_row, it.packageName, it.packagePrice) } + listOf(
            activity.getString(R.string.account_promo_row, promo),
            activity.getString(R.string.account_cancel_row),
            activity.getString(R.string.account_fund_row),
        ))
        account.setNote("")
        if (quote != null && packages.getOrNull(account.focus)?.packagePrice == quote.priceUsd) {
            account.setNote(activity.getString(
                if (quote.enough) R.string.account_quote_enough else R.string.account_quote_short,
                quote.priceUsd, quote.days, quote.currentBalance ?: 0.0, quote.needAmount ?: 0.0,
            ))
        }
    }

    /** A call's answer in the status line: done, or the error's message; a success reloads the account. */
    private fun report(card: RowCard, done: Int, call: suspend () -> Result<Unit>) {
        scope.launch {
            val result = call()
            card.setStatus(result.exceptionOrNull()?.let { it.message ?: it.javaClass.simpleName } ?: activity.getString(done))
            if (result.isSuccess) vm.refreshUserProfile()
        }
    }

    private fun accountKey(code: Int): Boolean {
        if (account.move(code)) {
            if (account.focus < packages.size) vm.refreshPackages(packages[account.focus].packageId.toInt())
            drawAccount()
            return true
        }
        val serverIndex = vm.serviceHolder.settings.selectedServerIndex.value
        val row = account.focus - packages.size
        when {
            // Digits are the promo code's (on its row), not a channel number.
            code in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> if (row == 0) promo.append(code - KeyEvent.KEYCODE_0).also { drawAccount() }
            code == KeyEvent.KEYCODE_DEL && row == 0 -> if (promo.isNotEmpty()) promo.setLength(promo.length - 1).also { drawAccount() }
            code != KeyEvent.KEYCODE_DPAD_CENTER && code != KeyEvent.KEYCODE_ENTER -> return false
            row < 0 -> packages[account.focus].let { p -> report(account, R.string.account_purchased) { vm.purchasePackage(serverIndex, p.packageId.toString(), false) } }
            row == 0 -> report(account, R.string.account_promo_applied) { vm.applyPromoCode(serverIndex, promo.toString()) }
            row == 1 -> report(account, R.string.account_cancelled) { vm.cancelPackage(packages.firstOrNull()?.packageId?.toInt() ?: 0) }
            else -> vm.screenState.value = ScreenId.Fund
        }
        return true
    }

    /**
     * The top-up: the load (SettingsLoadingCoroutine case 2) lists the provider's payment systems in the
     * card (by name and address), the first one selected with the default amount, or says there are none or why not.
     */
    fun showFund() {
        fund.showIn(container)
        fund.setRows(emptyList())
        fund.setStatus("")
        val loader = object : FundLoader {
            override fun r(continuation: Continuation<Any?>): Any? = compiledResult(continuation) {
                vm.config.authorized { token -> vm.sync.request(RequestBody(28, "/v3/fund/payment-systems", token), PaymentSystemsParser(vm.sync.holder, 0)) }
            }
        }
        val panel = object : FundPanel(activity, object : FundSource { override val m = loader }, Dimensions(activity.resources)) {
            override fun f(binding: FundPanelBinding) = fund.setRows(p.map { (it as PaymentSystem).let { s -> activity.getString(R.string.fund_system_row, s.name, s.url) } })

            override fun s() {
                fund.focus = q
                fund.setRows(fund.rows)
                fund.setStatus(activity.getString(R.string.fund_amount, r))
            }

            override fun m(text: String): View = TextView(activity).apply { this.text = text; setTextColor(Color.WHITE) }

            override fun w() = Unit
        }
        fundPanel = panel
        val binding = FundPanelBinding(fund.root, fund.rowsView, fund.root)
        val generation = ++panel.generation
        scope.launch { suspendCoroutineUninterceptedOrReturn<Any?> { c -> SettingsLoadingCoroutine(panel, binding, generation, null, 2).invoke(this, c) } }
    }

    fun hideFund() = fund.hide()

    /** The sort profiles: the default order and the account's slots, each read from the provider (profiles?slot=). */
    fun showSortProfile() {
        sort.showIn(container)
        sort.focus = 0
        sort.setStatus(activity.getString(R.string.sort_hint))
        loadProfiles()
    }

    fun hideSortProfile() = sort.hide()

    private fun loadProfiles() {
        scope.launch {
            profiles = (1..SLOTS).mapNotNull { slot -> vm.syncController.loadProfile(slot).getOrNull()?.current }.associateBy { it.slot }
            drawSort()
        }
    }

    private fun drawSort() {
        val active = vm.captchaTask.value
        val rows = listOf(activity.getString(R.string.menu_sort_default)) + (1..SLOTS).map { slot ->
            activity.getString(R.string.sort_slot_row, slot, profiles[slot]?.let { it.name.ifBlank { activity.getString(R.string.menu_sort_profile, slot) } }
                ?: activity.getString(R.string.sort_slot_empty))
        }
        sort.setRows(rows.mapIndexed { i, row -> if (i == active) "✓ $row" else row })
    }

    private fun sortKey(code: Int): Boolean {
        if (sort.move(code)) return true
        val slot = sort.focus
        val profile = profiles[slot]
        when (code) {
            in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_SPACE -> {
                name.append(if (code == KeyEvent.KEYCODE_SPACE) ' ' else 'A' + (code - KeyEvent.KEYCODE_A))
                sort.setStatus(activity.getString(R.string.sort_name, name))
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> if (slot == 0 || profile != null) apply(slot, profile)
            // RED saves the shown order in the slot (under the typed name), GREEN renames the slot's profile, YELLOW deletes it.
            KeyEvent.KEYCODE_PROG_RED -> if (slot > 0) save(slot, name.toString().ifBlank { profile?.name ?: activity.getString(R.string.menu_sort_profile, slot) },
                vm.visibleChannels.value.map { it.backendId })
            KeyEvent.KEYCODE_PROG_GREEN -> if (profile != null && name.isNotBlank()) rename(profile, name.toString())
            KeyEvent.KEYCODE_PROG_YELLOW -> if (profile != null) scope.launch {
                // The deletion (SettingsLoadingCoroutine case 5): the account's profiles, or the failure it makes.
                val api = SortProfileApi(activity, SortProfileClient(vm.sync))
                val token = vm.config.getToken().orEmpty()
                val outcome = suspendCoroutineUninterceptedOrReturn<Any?> { c -> SettingsLoadingCoroutine(slot, null, api, token).invoke(this, c) }
                sort.setStatus(ResultWrapper.exceptionOrNull((outcome as ResultWrapper).value)?.message ?: activity.getString(R.string.sort_deleted))
                loadProfiles()
            }
            else -> return false
        }
        return true
    }

    private fun save(slot: Int, title: String, channels: List<Long>) {
        name.setLength(0)
        scope.launch {
            val result = vm.syncController.saveProfile(slot, title, channels)
            sort.setStatus(result.exceptionOrNull()?.message ?: activity.getString(R.string.sort_saved))
            loadProfiles()
        }
    }

    /**
     * The rename (SettingsLoadingCoroutine case 6, which toasts a success and hands a failure to the
     * binding): the slot's profile saved again under the new name.
     */
    private fun rename(profile: SortProfile, title: String) {
        name.setLength(0)
        val renamer = object : ProfileRenamer {
            override fun rename(slot: Int, continuation: Continuation<Any?>, name: String): Any? =
                compiledResult(continuation) { vm.syncController.saveProfile(slot, name, profile.channels) }
        }
        val binding = object : ListBinding(activity, renamer) {
            override fun showError(error: Throwable) = sort.setStatus(error.message ?: error.javaClass.simpleName)
        }
        sort.setStatus("")
        scope.launch {
            suspendCoroutineUninterceptedOrReturn<Any?> { c -> SettingsLoadingCoroutine(binding, profile.slot, title, null, 6).invoke(this, c) }
            loadProfiles()
        }
    }

    /** The slot becomes the active one; its profile's order is given to the shown channels (the default order leaves them). */
    private fun apply(slot: Int, profile: SortProfile?) {
        scope.launch {
            vm.cacheStore.dataStore.edit { it[AppPreferences.KEY_ACTIVE_SORT_SLOT.key] = slot.toString() }
            if (profile != null) {
                val order = profile.channels
                val shown = vm.visibleChannels.value
                vm.profileRepository.saveChannelOrder(shown.sortedBy { order.indexOf(it.backendId).let { i -> if (i < 0) Int.MAX_VALUE else i } })
                vm.reloadChannels()
            }
            sort.setStatus(activity.getString(R.string.sort_applied))
            drawSort()
        }
    }

    /** An ACTION_DOWN key for the open screen's panel (before the number overlay takes digits). */
    fun handleKey(event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        return when (vm.screenState.value) {
            // The server panel's keys; once it closes itself (BACK, or a server chosen) the screen steps back to the menu.
            ScreenId.Server -> activity.controllerProvider.serverPanel?.let { binder ->
                binder.isShown() && binder.handleKey(event.keyCode).also { if (!binder.isShown()) vm.navigateBack() }
            } ?: false
            ScreenId.Account -> account.root.parent != null && accountKey(event.keyCode)
            ScreenId.SortProfile -> sort.isShown() && sortKey(event.keyCode)
            ScreenId.Fund -> fund.isShown() && fund.move(event.keyCode).also { moved -> fundPanel?.takeIf { moved }?.let { it.q = fund.focus; it.s() } }
            else -> false
        }
    }

    private companion object {
        const val SLOTS = 3
    }
}

/** installOverlays' account part: the server, account, fund and sort-profile screens shown and hidden by PanelModel's hooks. */
fun installAccountScreens(activity: MainActivity, model: PanelModel, coordinator: PanelCoordinator) {
    val screens = AccountScreens(activity)
    coordinator.accountScreens = screens
    // The server panel (MainActivityAccessor 21) is made in the overlay container: it moves to the provider container,
    // where the settings panel lives, beside the collapsed menu.
    model.showServer = {
        activity.controllerProviderOrNull()?.let { provider ->
            provider.tasks.showServer.get()
            val root = provider.serverPanel?.binding?.panelView ?: return@let
            if (root.parent !== provider.config.container) {
                (root.parent as? ViewGroup)?.removeView(root)
                provider.config.container.addView(root, FrameLayout.LayoutParams(root.layoutParams.width, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    marginStart = activity.resources.getDimensionPixelSize(R.dimen.panel_menu_collapsed_width)
                })
            }
        }
    }
    model.hideServer = { activity.controllerProviderOrNull()?.serverPanel?.hide() }
    model.showAccount = { screens.showAccount() }
    model.hideAccount = { if (activity.controllerProviderOrNull() != null) screens.hideAccount() }
    model.showFund = { screens.showFund() }
    model.hideFund = { if (activity.controllerProviderOrNull() != null) screens.hideFund() }
    model.showSortProfile = { screens.showSortProfile() }
    model.hideSortProfile = { if (activity.controllerProviderOrNull() != null) screens.hideSortProfile() }
    // After a server change's sync the account is read again, so the menu and the server panel show the new server.
    activity.viewModel().timerUiController.onServerChanged = { activity.viewModel().refreshUserProfile() }
}
