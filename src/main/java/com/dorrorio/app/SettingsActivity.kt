/*
 * Runs the settings screen. A sidebar of ten tabs swaps one inflated section layout at a time into
 * contentContainer, and each section binds its switches, label groups and text fields to
 * SharedPreferences keys, most of them in the "DorroRioSettings" preferences. onCreate checks a
 * license feature, wires the sidebar and the bottom bar, then loads section 0. Each loadSection
 * call inflates a layout, runs that section's setup method, walks the new tree to add D-pad focus
 * feedback and posts a focus request. dispatchKeyEvent reshapes D-pad movement so focus moves
 * between the sidebar and the content but never from either one down into the bottom bar; the
 * content scrolls instead. Companion handlers take the activity as a parameter, and the lifecycle
 * callbacks forward pause, resume and destroy to two mini-player overlays and an exit helper.
 */
package com.dorrorio.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.doAfterTextChanged

import com.bumptech.glide.Glide
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.security.AntiScreenshotHelper
import com.dorrorio.app.security.RuntimeConstants
import com.dorrorio.app.selfhealing.FirestickExitGuard
import com.dorrorio.app.util.GlideConfig
import kotlin.jvm.internal.Ref

/**
 * Most lateinit fields are set only after the license check in onCreate passes, so nothing that
 * reads them may run when onCreate returns early.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Bound to the "DorroRioSettings" file. Account fields and playlist flags live in other files.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the current section's root view. loadSection empties it before each inflate, so it
     * contains at most one section, and DPAD_RIGHT from the sidebar searches it for the first
     * focusable leaf.
     */
    private lateinit var settingsContainer: FrameLayout
    
    // Color constants for focus states
    private val FOCUS_COLOR = "#00E5FF" // Cyan
    /**
     * Color.parseColor reads eight hex digits as #AARRGGBB, so the leading 1A is an alpha of 26
     * out of 255, about 10 percent, over the RGB of FOCUS_COLOR. onNavFocusChanged repeats the
     * same value as a literal for unselected sidebar tabs.
     */
    private val FOCUS_BG_COLOR = "#1A00E5FF" // Transparent Cyan
    
    // Payment information
    private val CASHAPP_TAG = "\$ExampleTag"
    /**
     * openBitcoin copies this to the clipboard as plain text; no URI is built from it.
     */
    private val BITCOIN_ADDRESS = "bc1qexampleplaceholderaddress"
    /**
     * openWhatsApp appends this directly after RuntimeConstants.WHATSAPP_BASE, with no separator
     * added, to build the ACTION_VIEW URI.
     */
    private val WHATSAPP_PHONE = "5550100000"
    
    // Sidebar navigation items
    private lateinit var navBuySupport: LinearLayout
    private lateinit var navAccount: LinearLayout
    private lateinit var navPlayer: LinearLayout
    private lateinit var navNetwork: LinearLayout
    private lateinit var navEpg: LinearLayout
    private lateinit var navInterface: LinearLayout
    private lateinit var navAdvanced: LinearLayout
    private lateinit var navParental: LinearLayout
    private lateinit var navRecording: LinearLayout
    private lateinit var navPlayback: LinearLayout
    
    // Bottom navigation items
    private lateinit var navHome: LinearLayout
    /**
     * The bottom-bar fields are wired by setupBottomNavigation. Clicks there are routed by view
     * id, so the order of these fields has no effect on where a click leads.
     */
    private lateinit var navMovies: LinearLayout
    private lateinit var navTvShows: LinearLayout
    private lateinit var navLiveTv: LinearLayout
    private lateinit var navCatchup: LinearLayout
    private lateinit var navFavorites: LinearLayout
    private lateinit var navMultiview: LinearLayout
    private lateinit var navSettings: LinearLayout
    private lateinit var navUpdate: LinearLayout
    private lateinit var navSearch: LinearLayout
    
    /**
     * Index of the loaded section, 0 to 9. It matches the position in setupNavigation's list and
     * in loadSection's layouts list, and DPAD_LEFT uses it to send focus back to the tab of the
     * section on screen.
     */
    private var currentSection = 0
    /**
     * These stay null when the license check finishes the activity early, which is why every
     * lifecycle callback reaches them through ?..
     */
    private var miniPlayerController: MiniPlayerOverlayController? = null
    private var liveMiniPlayerController: LiveMiniPlayerOverlayController? = null
    private var exitConfirmHelper: ExitConfirmHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AntiScreenshotHelper.protect(this)

        // Requires the full-settings feature; otherwise prompt for an upgrade and close.
        val licenseManager = com.dorrorio.app.DorroRioLicenseManager.getInstance(this)
        // finish() followed by return leaves setContentView and every lateinit field untouched.
        // onDestroy still runs after that, and it only touches these nullable controllers and the
        // helper.
        if (!licenseManager.hasFeature("settings_full")) {
            com.dorrorio.app.UpgradePromptDialog.showUpgradeDialog(this, "Full Settings")
            finish()
            return
        }

        setContentView(R.layout.activity_settings)
        sharedPreferences = getSharedPreferences("DorroRioSettings", Context.MODE_PRIVATE)
        settingsContainer = findViewById(R.id.contentContainer)
        
        // The order matters. initViews fills the nav fields before setupNavigation and
        // setupBottomNavigation read them, and loadSection(0) comes last so the loaded section
        // matches the tab that setupNavigation marks active.
        initViews()
        setupNavigation()
        setupBottomNavigation()
        // This runs after setupBottomNavigation and replaces the background of eight bottom items
        // with the selector drawable; navMultiview and navSearch are not in its list.
        applyNavFocusSelectors()
        loadSection(0)
        
        // Initialize MiniPlayer controller for this activity
        val rootView = (findViewById<ViewGroup>(android.R.id.content))
            .getChildAt(0) as ViewGroup
        // rootView is the first child of android.R.id.content, which is the root inflated from
        // activity_settings. The overlays and the exit helper are all given this same view, and
        // they are created only after the first section is on screen.
        miniPlayerController = MiniPlayerOverlayController(this, rootView)
        
        // Initialize Live MiniPlayer controller
        liveMiniPlayerController = LiveMiniPlayerOverlayController(this, rootView)
        
        // Initialize Exit Confirmation Helper
        exitConfirmHelper = ExitConfirmHelper(this, rootView, false)
    }

    /**
     * Fills the twenty lateinit nav fields from activity_settings. It must run before any method
     * that reads them, including dispatchKeyEvent's DPAD_LEFT branch.
     */
    private fun initViews() {
        // Sidebar navigation items
        navBuySupport = findViewById(R.id.navBuySupport)
        navAccount = findViewById(R.id.navAccount)
        navPlayer = findViewById(R.id.navPlayer)
        navNetwork = findViewById(R.id.navNetwork)
        navEpg = findViewById(R.id.navEpg)
        navInterface = findViewById(R.id.navInterface)
        navAdvanced = findViewById(R.id.navAdvanced)
        navParental = findViewById(R.id.navParental)
        navRecording = findViewById(R.id.navRecording)
        navPlayback = findViewById(R.id.navPlayback)
        
        // Bottom navigation
        navHome = findViewById(R.id.navHome)
        navMovies = findViewById(R.id.navMovies)
        navTvShows = findViewById(R.id.navTvShows)
        navLiveTv = findViewById(R.id.navLiveTv)
        navCatchup = findViewById(R.id.navCatchup)
        navFavorites = findViewById(R.id.navFavorites)
        navMultiview = findViewById(R.id.navMultiview)
        navSettings = findViewById(R.id.navSettings)
        navUpdate = findViewById(R.id.navUpdate)
        navSearch = findViewById(R.id.navSearch)
    }

    /**
     * Card focus handler - scales up and changes card color to cyan tint
     */
    private fun addCardFocusHighlight(card: androidx.cardview.widget.CardView) {
        // This replaces any focus listener the card already had, unlike addFocusHighlight, which
        // keeps the previous listener and calls it first.
        card.setOnFocusChangeListener { view, hasFocus ->
            onCardFocusChanged(view as CardView, hasFocus)
        }
    }

    /**
     * Both directions animate for 120 ms. On blur the card always returns to elevation 0 and to
     * the panel_background color resource, whatever elevation or color its layout gave it.
     */
    private fun onCardFocusChanged(card: androidx.cardview.widget.CardView, hasFocus: Boolean) {
        if (hasFocus) {
            card.animate()
                .scaleX(1.04f)
                .scaleY(1.04f)
                .setDuration(120)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            card.setCardElevation(12f)
            // Apply cyan tint to card background
            card.setCardBackgroundColor(Color.parseColor(FOCUS_BG_COLOR))
        } else {
            card.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(120)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            card.setCardElevation(0f)
            // Reset to the default card color
            card.setCardBackgroundColor(ResourcesCompat.getColor(resources, R.color.panel_background, theme))
        }
    }

    /**
     * Focus handler that keeps original background colors
     * but still provides visible focus feedback via scale and optional background tint.
     */
    private fun addFocusHighlight(
        view: View,
        scaleUp: Float = 1.05f,
        highlightBorder: Boolean = false
    ) {
        // Capturing the current listener before replacing it lets highlights stack.
        // enhanceFocusForAllChildren can wrap a listener set by a section's setup method, or one
        // of its own, and the earlier listener still runs first on every focus change.
        val previousListener = view.onFocusChangeListener
        view.setOnFocusChangeListener { v, hasFocus ->
            previousListener?.onFocusChange(v, hasFocus)
            // The earlier listener has already run by this point, so any scale or background it
            // set is followed by these calls. An option-group TextView, for example, gets
            // onOptionFocusChanged's 1.08 scale and then this call's scale target.
            if (hasFocus) {
                v.animate()
                    .scaleX(scaleUp)
                    .scaleY(scaleUp)
                    .setDuration(150)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
                if (highlightBorder) {
                    // FOCUS_COLOR without its "#" is "00E5FF", so the parsed string is
                    // "#3300E5FF": alpha 0x33, which is 51 out of 255 or about 20 percent.
                    // setBackgroundColor replaces the view's background drawable with this color.
                    v.setBackgroundColor(Color.parseColor("#33" + FOCUS_COLOR.removePrefix("#")))
                }
            } else {
                v.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(150)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
                // On blur only an EditText gets its edit_text_bg back. The only caller that passes
                // highlightBorder as true does so for EditText views.
                if (highlightBorder && v is EditText) {
                    // Restore to edittext background drawable
                    v.setBackgroundResource(R.drawable.edit_text_bg)
                }
            }
        }
    }

    /**
     * For row layouts (LinearLayout / RelativeLayout) that contain a control (e.g. Switch),
     * we keep the row itself non-focusable so Android's focus search
     * never lands on it. Focus only goes to the inner control itself
     * (e.g. the SwitchCompat).
     */
    private fun addFocusHighlightToParentRow(row: View) {
        // Only LinearLayout and RelativeLayout parents are changed; a switch inside any other
        // container leaves that container's focusable flag as it was. The row gets no listener or
        // animation; only its focusable flag is cleared.
        if (row is LinearLayout || row is RelativeLayout) {
            row.isFocusable = false
        }
    }
    /**
     * Looks the views up by id again instead of using the lateinit fields, so filterNotNull skips
     * any id the layout lacks. The selector drawable replaces whatever background each item had.
     */
    private fun applyNavFocusSelectors() {
        val navViews = listOf(
            findViewById<View>(R.id.navHome),
            findViewById<View>(R.id.navMovies),
            findViewById<View>(R.id.navTvShows),
            findViewById<View>(R.id.navLiveTv),
            findViewById<View>(R.id.navCatchup),
            findViewById<View>(R.id.navFavorites),
            findViewById<View>(R.id.navSettings),
            findViewById<View>(R.id.navUpdate)
        )
        navViews.filterNotNull().forEach { nav ->
            nav.setBackgroundResource(R.drawable.nav_button_focus_selector)
            nav.isFocusable = true
            nav.isFocusableInTouchMode = false
        }
    }

    /**
     * Handles all children before the view itself, so a row is processed after the switch inside
     * it. The checks are separate ifs, not else-ifs, so a switch collects two chained highlight
     * listeners: the Button one at 1.06, then the switch one at 1.04. loadSection calls this only
     * after the section's setup method, because the TextView and LinearLayout branches act only on
     * views that already have a click listener.
     */
    private fun enhanceFocusForAllChildren(root: View) {
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                enhanceFocusForAllChildren(root.getChildAt(i))
            }
        }

        // A SwitchCompat is also a Button, so both of those branches apply to switches
        val isButton = root is Button
        if (root is Button) {
            root.isFocusable = true
            root.isFocusableInTouchMode = false
            addFocusHighlight(root, scaleUp = 1.06f)
        }
        val isEditText = root is EditText
        if (root is EditText) {
            root.isFocusable = true
            // Edit texts stay focusable in touch mode so a tap can give them focus for typing.
            // Every other control in this walk has that flag set to false.
            root.isFocusableInTouchMode = true
            addFocusHighlight(root, scaleUp = 1.02f, highlightBorder = true)
        }
        val isSwitch = root is SwitchCompat
        if (root is SwitchCompat) {
            root.isFocusable = true
            root.isFocusableInTouchMode = false
            // Make the parent row NOT focusable so Android's focus search
            // never lands on it. Focus goes straight to the switch itself.
            val parentRow = root.parent as? View
            if (parentRow != null) {
                addFocusHighlightToParentRow(parentRow)
            }
            addFocusHighlight(root, scaleUp = 1.04f)
        }
        if (root is TextView && !isButton && !isEditText && !isSwitch) {
            // Plain TextViews get focus highlights when they are clickable or have a click listener
            if (root.isClickable || root.hasOnClickListeners()) {
                root.isFocusable = true
                root.isFocusableInTouchMode = false
                addFocusHighlight(root, scaleUp = 1.06f)
            }
        }
        // LinearLayouts are handled only when they are clickable or already have a click listener.
        // That covers the payment rows from setupBuySupportSection: their onPaymentFocusChanged
        // listener runs first, then this one adds a 1.04 scale.
        if (root is LinearLayout) {
            if (root.isClickable || root.hasOnClickListeners()) {
                root.isFocusable = true
                root.isFocusableInTouchMode = false
                addFocusHighlight(root, scaleUp = 1.04f)
            }
        }
        // Every CardView is made focusable, whether or not it is clickable, and
        // addCardFocusHighlight drops any focus listener it had.
        if (root is CardView) {
            root.isFocusable = true
            root.isFocusableInTouchMode = false
            addCardFocusHighlight(root)
        }
    }

    /**
     * Takes nullable views so callers can pass findViewById results directly; missing views are
     * skipped. Setting the listener here discards any earlier focus listener on the option, and
     * loadSection's later walk wraps this one.
     */
    private fun enhanceOptionGroup(vararg options: TextView?) {
        options.filterNotNull().forEach { option ->
            option.isFocusable = true
            option.isFocusableInTouchMode = false
            // Making the option clickable also makes the later enhanceFocusForAllChildren pass
            // treat it as interactive, even where no click listener was attached.
            option.isClickable = true
            option.setOnFocusChangeListener { v, hasFocus ->
                onOptionFocusChanged(v, hasFocus)
            }
        }
    }

    /**
     * The cast relies on enhanceOptionGroup, which attaches this listener only to TextViews. Blur
     * always resets the text to white and the background to transparent, so any text color or
     * background from the layout is lost after the first focus cycle.
     */
    private fun onOptionFocusChanged(view: View, hasFocus: Boolean) {
        val option = view as TextView
        if (hasFocus) {
            option.animate()
                .scaleX(1.08f)
                .scaleY(1.08f)
                .setDuration(150)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            option.setTextColor(Color.parseColor(FOCUS_COLOR))
            option.setBackgroundColor(Color.parseColor(FOCUS_BG_COLOR))
        } else {
            option.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(150)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            option.setTextColor(Color.WHITE)
            option.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Makes ScrollViews focus-aware so D-Pad focus changes inside them smoothly
     * scroll the view.
     */
    private fun ensureScrollViewFocusability(root: View) {
        // Walks the whole tree and recurses even into a scroll view it has just set up, so nested
        // scroll views are each configured. FOCUS_AFTER_DESCENDANTS together with isFocusable
        // false means the container itself is never chosen ahead of its children.
        if (root is ScrollView || root is HorizontalScrollView) {
            (root as ViewGroup).let { sv ->
                sv.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                sv.isFocusable = false
                sv.isFocusableInTouchMode = false
                sv.isVerticalScrollBarEnabled = true
                if (sv is ScrollView) {
                    sv.isSmoothScrollingEnabled = true
                    sv.clipToPadding = false
                    sv.isVerticalFadingEdgeEnabled = true
                    // setFadingEdgeLength takes pixels, so this edge is 30 px on every screen
                    // density.
                    sv.setFadingEdgeLength(30)
                    // A view's ViewTreeObserver, once attached, is shared by the whole window, so
                    // this listener fires for focus changes anywhere. onScrollFocusChanged keeps
                    // only changes inside this scroll view, and a HorizontalScrollView never gets
                    // this listener.
                    sv.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
                        onScrollFocusChanged(root, oldFocus, newFocus)
                    }
                }
            }
        }
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                ensureScrollViewFocusability(root.getChildAt(i))
            }
        }
    }

    /**
     * Keeps margins around the newly focused view. If its bottom comes within 80 px of the visible
     * bottom, the view scrolls to leave 100 px below it; if its top comes within 20 px of the
     * visible top, it scrolls to leave 50 px above, never past 0. Example: with height 600 and
     * scrollY 0, bottom 560 > 520, so the target is 560 - 600 + 100 = 60. With scrollY 300, top
     * 310 < 320, so the target is 260.
     */
    private fun onScrollFocusChanged(view: View, oldFocus: View?, newFocus: View?) {
        if (newFocus == null) return
        var parent = newFocus.parent
        while (parent != null) {
            if (parent === view) {
                val r = Rect()
                newFocus.getDrawingRect(r)
                (view as ViewGroup).offsetDescendantRectToMyCoords(newFocus, r)
                val top = r.top
                val bottom = r.bottom
                val scrollY = (view as ScrollView).scrollY
                val height = view.height
                if (bottom > scrollY + height - 80) {
                    view.smoothScrollTo(0, bottom - height + 100)
                } else if (top < scrollY + 20) {
                    view.smoothScrollTo(0, (top - 50).coerceAtLeast(0))
                }
                // Stops once the scroll view is found among the ancestors. If the walk reaches the
                // root without finding it, the focus change happened elsewhere and nothing
                // scrolls.
                return
            }
            parent = parent.parent
        }
    }

    /**
     * Walks up the view tree to find the nearest enclosing ScrollView.
     */
    private fun findParentScrollView(view: View?): ScrollView? {
        // Starts from the parent, so a ScrollView passed in is never returned for itself, and a
        // null view gives null. Only ScrollView matches, not HorizontalScrollView.
        var current = view?.parent
        while (current != null) {
            if (current is ScrollView) return current
            current = current.parent
        }
        return null
    }

    /**
     * Checks whether a given view is inside the content container (right side).
     */
    private fun isViewInsideContent(view: View): Boolean {
        // Checks ancestors only, so contentContainer itself does not count as inside. The match is
        // by id, so any ancestor carrying the contentContainer id qualifies.
        var current: ViewParent? = view.parent
        while (current != null) {
            if (current is View && current.id == R.id.contentContainer) return true
            current = current.parent
        }
        return false
    }

    /**
     * Checks whether a view is inside the sidebar navigation.
     */
    private fun isViewInsideSidebar(view: View): Boolean {
        // Unlike the content check, the view's own id counts here, so a focused sidebar tab is
        // inside the sidebar, and so is anything nested in a tab.
        val sidebarIds = setOf(
            R.id.navBuySupport, R.id.navAccount, R.id.navPlayer,
            R.id.navNetwork, R.id.navEpg, R.id.navInterface,
            R.id.navAdvanced, R.id.navParental, R.id.navRecording,
            R.id.navPlayback
        )
        if (sidebarIds.contains(view.id)) return true
        var current: ViewParent? = view.parent
        while (current != null) {
            if (current is View && sidebarIds.contains(current.id)) return true
            current = current.parent
        }
        return false
    }

    /**
     * Checks whether a view is inside the bottom navigation bar.
     */
    private fun isViewInsideBottomNav(view: View): Boolean {
        // Ancestors are checked first and the view's own id last; a match on either one counts.
        var current: ViewParent? = view.parent
        while (current != null) {
            if (current is View && current.id == R.id.bottomNavigation) return true
            current = current.parent
        }
        return view.id == R.id.bottomNavigation
    }

    /**
     * The cast requires a Button, and setupBuySupportSection attaches this listener only to
     * Buttons. Blur sets the text to white whatever color the layout used.
     */
    private fun onPlanFocusChanged(plan: View, hasFocus: Boolean) {
        val tv = plan as Button
        if (hasFocus) {
            plan.animate()
                .scaleX(1.08f)
                .scaleY(1.08f)
                .setDuration(150)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            tv.setTextColor(Color.parseColor(FOCUS_COLOR))
        } else {
            plan.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(150)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            tv.setTextColor(Color.WHITE)
        }
    }

    /**
     * Blur restores the payment_option_bg drawable. A row returns to its laid-out look only if its
     * layout uses that same drawable. enhanceFocusForAllChildren later wraps this listener with a
     * 1.04 scale.
     */
    private fun onPaymentFocusChanged(payment: View, hasFocus: Boolean) {
        if (hasFocus) {
            payment.animate()
                .scaleX(1.06f)
                .scaleY(1.06f)
                .setDuration(150)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            payment.setBackgroundColor(Color.parseColor(FOCUS_BG_COLOR))
        } else {
            payment.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(150)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            payment.setBackgroundResource(R.drawable.payment_option_bg)
        }
    }

    /**
     * Pauses both overlays before starting the target, because this activity finishes right after.
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and delivers
     * the intent to its onNewIntent instead of stacking a new one. If anything throws before
     * finish(), it is only logged and this screen stays open.
     */
    private fun navigateToActivity(activityClass: Class<*>, openSearch: Boolean = false) {
        try {
            miniPlayerController?.onHostPause()
            liveMiniPlayerController?.onHostPause()
            val intent = Intent(this@SettingsActivity, activityClass).apply {
                // The extra is added only when openSearch is true, so on normal navigation the
                // target finds it absent rather than false.
                if (openSearch) putExtra("open_search", true)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            startActivity(intent)
            // overridePendingTransition has to follow startActivity to apply to that transition.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        } catch (e: Exception) {
            Log.e("SettingsActivity", "Navigation error: ${e.message}", e)
        }
    }

    /**
     * Search has no screen of its own here; it opens HomeActivity with the open_search extra set,
     * through the same pause, flags and finish steps.
     */
    private fun openSearch() {
        navigateToActivity(HomeActivity::class.java, openSearch = true)
    }

    // Payment Handlers
    private fun openWhatsApp() {
        // Uri.parse does no validation, so the catch is reached when startActivity throws, for
        // example when no app handles the URI. The success toast appears only after startActivity
        // returns.
        val url = RuntimeConstants.WHATSAPP_BASE + WHATSAPP_PHONE
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
            showToast("Opening WhatsApp...")
        } catch (e: Exception) {
            showToast("Unable to open WhatsApp")
        }
    }

    private fun openCashApp() {
        // Same pattern as openWhatsApp: the tag is appended to RuntimeConstants.CASHAPP_BASE, and
        // only a startActivity failure reaches the catch.
        val url = RuntimeConstants.CASHAPP_BASE + CASHAPP_TAG
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
            showToast("Opening CashApp...")
        } catch (e: Exception) {
            showToast("Unable to open CashApp")
        }
    }

    private fun openBitcoin() {
        // Copies the address to the clipboard and opens nothing. Unlike the two URI handlers, it
        // has no try/catch.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Bitcoin Address", BITCOIN_ADDRESS)
        clipboard.setPrimaryClip(clip)
        showToast("Bitcoin address copied to clipboard!")
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * later in this process already sees the new value.
     */
    private fun setBool(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    /** Saves the field's text under the given key whenever it changes. */
    private fun bindTextPref(input: EditText?, key: String) {
        // Every caller registers this after setText, so loading the saved value does not write it
        // back. After that, each edit saves the whole text, and a null Editable is stored as an
        // empty string.
        input?.doAfterTextChanged { sharedPreferences.edit().putString(key, it?.toString() ?: "").apply() }
    }

    /** Saves the text of a selected option under the given preference key. */
    private fun onOptionClicked(key: String, option: TextView) {
        // Stores the option's visible label, not an index, so renaming a label in a layout changes
        // the value saved under that key.
        sharedPreferences.edit().putString(key, option.text.toString()).apply()
    }

    /**
     * The list order defines section indexes. Position i here becomes loadSection(i), which must
     * line up with the layouts list and the when in loadSection, and with the sidebar list in
     * dispatchKeyEvent's DPAD_LEFT branch.
     */
    private fun setupNavigation() {
        val navs = listOf(navBuySupport, navAccount, navPlayer, navNetwork, navEpg, navInterface, navAdvanced, navParental, navRecording, navPlayback)
        navs.forEachIndexed { index, nav ->
            nav.isFocusable = true
            nav.isFocusableInTouchMode = false
            // The tabs sit outside contentContainer, so enhanceFocusForAllChildren never wraps
            // these listeners; onNavFocusChanged alone decides their focus look.
            nav.setOnFocusChangeListener { v, hasFocus -> onNavFocusChanged(v, hasFocus) }
            nav.setOnClickListener { clicked -> onNavItemClicked(navs, nav, this@SettingsActivity, index, clicked) }
        }
        // navExit is looked up as nullable, so a layout without it simply has no exit handler, and
        // anything thrown while wiring it is logged.
        try {
            findViewById<View?>(R.id.navExit)?.setOnClickListener { clicked ->
                onExitClicked(clicked, this@SettingsActivity)
            }
        } catch (e: Throwable) {
            Log.e("App", "Operation failed", e)
        }
        // Marks the first tab active to match the loadSection(0) call that follows in onCreate.
        // "#AA0000" is the same active background that onNavItemClicked and onNavFocusChanged use.
        navBuySupport.isActivated = true
        navBuySupport.setBackgroundColor(Color.parseColor("#AA0000"))
        (navBuySupport as? TextView)?.setTextColor(Color.parseColor("#FF3333"))
    }

    private fun setupBottomNavigation() {
        // Each click goes through onBottomNavClicked, which picks the target by view id, so the
        // order of this list has no effect on navigation.
        val navItems = listOf(navHome, navMovies, navTvShows, navLiveTv, navCatchup, navFavorites, navMultiview, navSettings, navUpdate, navSearch)
        navItems.forEach { nav ->
            nav.setOnFocusChangeListener { v, hasFocus -> onBottomNavFocusChanged(v, hasFocus) }
            nav.setOnClickListener { clicked -> onBottomNavClicked(navItems, nav, this@SettingsActivity, clicked) }
        }
        // Settings is marked active because this screen is what it leads to; clicking it navigates
        // nowhere.
        navSettings.isActivated = true
    }

    /**
     * These handlers take the activity and views as parameters instead of capturing them. Because
     * a companion object can reach its class's private members, they can call loadSection,
     * onOptionClicked and showToast and read sharedPreferences.
     */
    companion object {
        @JvmStatic
        fun onNavItemClicked(allNavViews: List<LinearLayout>, clicked: LinearLayout, activity: SettingsActivity, index: Int, view: View) {
            // Every tab is reset before the clicked one is set, so afterwards exactly one tab is
            // activated and carries the #AA0000 background.
            allNavViews.forEach { it.isActivated = false; it.setBackgroundColor(Color.TRANSPARENT); (it as? TextView)?.setTextColor(Color.WHITE) }
            clicked.isActivated = true
            clicked.setBackgroundColor(Color.parseColor("#AA0000"))
            (clicked as? TextView)?.setTextColor(Color.parseColor("#FF3333"))
            // The index is the one captured when setupNavigation attached the listener, so it
            // follows the list order there, not any id.
            activity.loadSection(index)
        }

        private fun onExitClicked(view: View, activity: SettingsActivity) {
            Log.d("NavExit", "Exit button pressed \u2014 IMMEDIATE kill")
            // Exit is handed to AppExitManager with the activity; nothing here finishes the
            // activity directly.
            AppExitManager.exitApp(activity)
        }

        /**
         * Four cases. Focused and active gives "#CC0000"; focused and inactive gives the
         * translucent cyan of FOCUS_BG_COLOR; blurred and active gives "#AA0000"; blurred and
         * inactive is transparent. onNavItemClicked sets isActivated, and the next focus change
         * reads it.
         */
        @JvmStatic
        fun onNavFocusChanged(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                view.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150L).setInterpolator(AccelerateDecelerateInterpolator())
                view.setBackgroundColor(Color.parseColor(if (view.isActivated) "#CC0000" else "#1A00E5FF"))
            } else {
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).setInterpolator(AccelerateDecelerateInterpolator())
                view.setBackgroundColor(if (view.isActivated) Color.parseColor("#AA0000") else Color.TRANSPARENT)
            }
        }

        @JvmStatic
        fun onBottomNavFocusChanged(view: View, hasFocus: Boolean) {
            // Only the scale changes, to 1.1 on focus and back to 1.0. The background is left to
            // the selector drawable that applyNavFocusSelectors set on most items.
            val scale = if (hasFocus) 1.1f else 1.0f
            view.animate().scaleX(scale).scaleY(scale).setDuration(120L).setInterpolator(AccelerateDecelerateInterpolator()).start()
        }

        @JvmStatic
        fun onBottomNavClicked(allBottom: List<LinearLayout>, clicked: LinearLayout, activity: SettingsActivity, view: View) {
            // Activation is reset for every item even when the click leads nowhere, as with
            // Settings.
            allBottom.forEach { it.isActivated = false }
            clicked.isActivated = true
            // A null target means no navigation happens here. Settings is this screen, Search has
            // already navigated through openSearch, and an unknown id does nothing.
            val target: Class<*>? = when (clicked.id) {
                R.id.navHome    -> HomeActivity::class.java
                R.id.navMovies  -> MoviesActivity::class.java
                R.id.navTvShows -> TvShowsActivity::class.java
                R.id.navLiveTv  -> LiveTvActivity::class.java
                R.id.navCatchup -> CatchUpActivity::class.java
                R.id.navFavorites -> FavoritesActivity::class.java
                R.id.navMultiview -> MultiviewActivity::class.java
                R.id.navSettings -> null
                R.id.navUpdate  -> UpdateActivity::class.java
                // openSearch runs navigateToActivity itself, which finishes this activity. The
                // branch then yields null so that no second navigation starts.
                R.id.navSearch  -> { activity.openSearch(); null }
                else            -> null
            }
            if (target != null) activity.navigateToActivity(target)
        }

        @JvmStatic
        fun onTestConnectionClicked(connectionStatus: TextView?, view: View) {
            // With a null status view nothing happens at all, not even the delayed callback.
            // Otherwise the waiting text shows in #FFC107 for 1500 ms, then onConnectionSucceeded
            // replaces it; no other outcome is set here.
            connectionStatus?.text = "Testing connection..."
            connectionStatus?.setTextColor(Color.parseColor("#FFC107"))

            // Simulate connection test
            connectionStatus?.postDelayed({ onConnectionSucceeded(connectionStatus) }, 1500)
        }


        /** End of the simulated connection test (also reached through DispatchRunnable). */
        @JvmStatic
        fun onConnectionSucceeded(connectionStatus: TextView) {
            connectionStatus.text = "Connection successful!"
            connectionStatus.setTextColor(Color.parseColor("#4CAF50"))
        }

        @JvmStatic
        fun onAudioOffsetDecreased(currentOffset: Ref.IntRef, activity: SettingsActivity, audioOffsetText: TextView, view: View) {
            // Steps down by 50 and clamps to -500..500 before saving, so the saved value and the
            // label always agree. Example: from -480, -480 - 50 = -530 is stored as -500, and
            // another press stays at -500.
            currentOffset.element = (currentOffset.element - 50).coerceIn(-500, 500)
            // Writes to activity.sharedPreferences, the DorroRioSettings preferences, under the
            // same key setupPlaybackSection reads when the section loads.
            activity.sharedPreferences.edit().putInt("audio_offset", currentOffset.element).apply()
            audioOffsetText.text = "${currentOffset.element}ms"
        }

        @JvmStatic
        fun onAudioOffsetIncreased(currentOffset: Ref.IntRef, activity: SettingsActivity, audioOffsetText: TextView, view: View) {
            // Mirror of the decrease with +50. Example: 480 + 50 = 530 is clamped and stored as
            // 500. Because both buttons share the IntRef, one press each way from 0 returns to 0.
            currentOffset.element = (currentOffset.element + 50).coerceIn(-500, 500)
            activity.sharedPreferences.edit().putInt("audio_offset", currentOffset.element).apply()
            audioOffsetText.text = "${currentOffset.element}ms"
        }

        /** The Parental PIN handler in the static form CatchUpClickListener calls. */
        @JvmStatic
        fun onPinSaveClicked(newPin: EditText, activity: SettingsActivity, currentPin: EditText, view: View) =
            activity.onPinSaveClicked(newPin, currentPin)

        /** "Clear all data" of the Advanced section (also reached through ViewClickListener). */
        @JvmStatic
        fun onPreferenceButtonClick(prefs: SharedPreferences, activity: SettingsActivity, view: View) {
            // Clears only the file behind sharedPreferences, "DorroRioSettings". Account, playlist
            // and restriction files are kept. Switches on screen keep their state until the
            // section is reloaded.
            prefs.edit().clear().apply()
            // The toast appears right after apply(), which returns before the disk write finishes.
            activity.showToast("All data cleared")
        }

        // The option handlers in the static form SettingsTextClickListener calls: each saves the
        // option's label under the key its section's own click listener uses.

        @JvmStatic
        fun onOptionSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("cache_size", option)

        @JvmStatic
        fun onPerformanceModeSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("performance_mode", option)

        @JvmStatic
        fun onRetryCountSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("retry_count", option)

        @JvmStatic
        fun onRendererSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("renderer", option)

        @JvmStatic
        fun onMinBufferSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("min_buffer", option)

        @JvmStatic
        fun onMaxBufferSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("max_buffer", option)

        @JvmStatic
        fun onConnectionTimeoutSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("connection_timeout", option)

        @JvmStatic
        fun onDnsServerSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("dns_server", option)

        @JvmStatic
        fun onEpgSourceSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("epg_source", option)

        @JvmStatic
        fun onRatingLimitSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("rating_limit", option)

        @JvmStatic
        fun onRecordingFormatSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("recording_format", option)

        @JvmStatic
        fun onRecordingQualitySelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("recording_quality", option)

        @JvmStatic
        fun onPreBufferSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("pre_buffer", option)

        @JvmStatic
        fun onPostBufferSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("post_buffer", option)

        @JvmStatic
        fun onStorageLocationSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("storage_location", option)

        @JvmStatic
        fun onThemeSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("theme", option)

        @JvmStatic
        fun onLanguageSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("language", option)

        @JvmStatic
        fun onAccentColorSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("accent_color", option)

        @JvmStatic
        fun onGridColumnsSelected(activity: SettingsActivity, option: TextView, view: View) = activity.onOptionClicked("grid_columns", option)

        /**
         * Unlike the plain option handlers, these last four also toast the chosen label, just like
         * the listeners in setupPlayerSection and setupEpgSection that use the same keys.
         */
        @JvmStatic
        fun onDefaultQualitySelected(activity: SettingsActivity, option: TextView, view: View) {
            activity.onOptionClicked("default_quality", option)
            activity.showToast("Quality set to ${option.text}")
        }

        @JvmStatic
        fun onBufferSizeSelected(activity: SettingsActivity, option: TextView, view: View) {
            activity.onOptionClicked("buffer_size", option)
            activity.showToast("Buffer set to ${option.text}")
        }

        @JvmStatic
        fun onEpgRangeSelected(activity: SettingsActivity, option: TextView, view: View) {
            activity.onOptionClicked("epg_range", option)
            activity.showToast("EPG range set to ${option.text}")
        }

        @JvmStatic
        fun onEpgRefreshIntervalSelected(activity: SettingsActivity, option: TextView, view: View) {
            activity.onOptionClicked("epg_refresh", option)
            activity.showToast("EPG refresh set to ${option.text}")
        }
    }

    /**
     * Credentials come from DorroRioPrefs. When hide_from_user in dorrorio_playlist is true, the
     * fields show placeholder text, lose focusability and turn grey, and no save listener is
     * attached. Logout is wired in both cases.
     */
    private fun setupAccountSection(root: View) {
        val urlInput = root.findViewById<EditText>(R.id.etServerUrl)
        val usernameInput = root.findViewById<EditText>(R.id.etUsername)
        val passwordInput = root.findViewById<EditText>(R.id.etPassword)
        val saveBtn = root.findViewById<Button>(R.id.btnSaveAccount)
        val logoutBtn = root.findViewById<Button>(R.id.btnLogout)
        
        // Account fields live in "DorroRioPrefs", a different file from the settings one.
        val prefs = getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
        // A missing key loads as an empty string, and a field missing from the layout is skipped
        // by ?..
        urlInput?.setText(prefs.getString("server_url", ""))
        usernameInput?.setText(prefs.getString("username", ""))
        passwordInput?.setText(prefs.getString("password", ""))
        
        // Check if credentials should be hidden from user
        val playlistPrefs = getSharedPreferences("dorrorio_playlist", Context.MODE_PRIVATE)
        val hideFromUser = playlistPrefs.getBoolean("hide_from_user", false)
        
        // Disable edit fields if hide_from_user is true
        if (hideFromUser) {
            val disabledTextColor = Color.parseColor("#666666")
            val disabledBgColor = Color.parseColor("#2a2a2a")
            
            // Display "Not Available" text
            urlInput?.setText("NOT AVAILABLE")
            usernameInput?.setText("NOT AVAILABLE")
            passwordInput?.setText("NOT AVAILABLE")
            
            // These fields have no text watchers, and in this branch save is never wired, so the
            // placeholder text is never written to preferences.
            listOf(urlInput, usernameInput, passwordInput).forEach { input ->
                input?.apply {
                    isEnabled = false
                    isFocusable = false
                    isFocusableInTouchMode = false
                    setTextColor(disabledTextColor)
                    setBackgroundColor(disabledBgColor)
                }
            }
            // Only the save button is disabled here; the logout button keeps its normal state and
            // its click listener.
            saveBtn?.apply {
                isEnabled = false
                isFocusable = false
                setTextColor(disabledTextColor)
                setBackgroundColor(disabledBgColor)
            }
        } else {
            listOf(urlInput, usernameInput, passwordInput).forEach { input ->
                input?.apply {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    // enhanceFocusForAllChildren later wraps these listeners with its EditText
                    // handling, because it runs after this setup.
                    setOnFocusChangeListener { v, hasFocus -> onAccountFocusChanged(v, hasFocus) }
                }
            }
            
            listOf(saveBtn, logoutBtn).forEach { btn ->
                btn?.apply {
                    isFocusable = true
                    setOnFocusChangeListener { v, hasFocus -> onAccountButtonFocusChanged(v, hasFocus) }
                }
            }

            // The three fields are saved together, and only on click. The settings text fields in
            // other sections save on every edit through bindTextPref instead.
            saveBtn?.setOnClickListener {
                prefs.edit().apply {
                    putString("server_url", urlInput?.text.toString())
                    putString("username", usernameInput?.text.toString())
                    putString("password", passwordInput?.text.toString())
                    apply()
                }
                showToast("Settings saved successfully!")
            }
        }
        
        // Clears the account, playlist and nav restriction files, but not "DorroRioSettings".
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot return here.
        logoutBtn?.setOnClickListener {
            // Clear all preferences
            prefs.edit().clear().apply()
            val playlistPrefs = getSharedPreferences("dorrorio_playlist", Context.MODE_PRIVATE)
            playlistPrefs.edit().clear().apply()
            val restrictionsPrefs = getSharedPreferences("dorrorio_nav_restrictions", Context.MODE_PRIVATE)
            restrictionsPrefs.edit().clear().apply()
            
            // Navigate to LoginActivity
            val intent = Intent(this@SettingsActivity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Uses the same "#3300E5FF" tint as addFocusHighlight's border mode and restores edit_text_bg
     * on blur.
     */
    private fun onAccountFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            view.animate().scaleX(1.02f).scaleY(1.02f).setDuration(150).setInterpolator(AccelerateDecelerateInterpolator()).start()
            view.setBackgroundColor(Color.parseColor("#33" + FOCUS_COLOR.removePrefix("#")))
        } else {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).setInterpolator(AccelerateDecelerateInterpolator()).start()
            view.setBackgroundResource(R.drawable.edit_text_bg)
        }
    }

    /**
     * The cast requires a Button; only saveBtn and logoutBtn get this listener.
     */
    private fun onAccountButtonFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(150).setInterpolator(AccelerateDecelerateInterpolator()).start()
            (view as Button).setTextColor(Color.parseColor(FOCUS_COLOR))
        } else {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).setInterpolator(AccelerateDecelerateInterpolator()).start()
            (view as Button).setTextColor(Color.WHITE)
        }
    }


    /**
     * Only key-down events are intercepted. Key-up events and any case that does not return early
     * fall through to the default dispatch at the end. Returning true consumes the press, so the
     * platform's own focus move never happens for it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Read once per press. The delayed runnables below search from this view, even if
            // focus has moved by the time they run.
            val currentFocus = currentFocus

            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // UP inside content: if searching upward finds a non-sidebar view, the default
                    // handling moves focus there. If the search finds nothing or a sidebar tab,
                    // the scroll view scrolls 150 px up instead. If it cannot scroll any further
                    // up, the press falls through to the default handling.
                    if (currentFocus != null && isViewInsideContent(currentFocus)) {
                        // Try to move focus up within the content area
                        val next = currentFocus.focusSearch(View.FOCUS_UP)
                        if (next != null && !isViewInsideSidebar(next)) {
                            // Normal focus movement within content
                            return super.dispatchKeyEvent(event)
                        }
                        // Otherwise scroll the parent ScrollView up
                        val parentScroll = findParentScrollView(currentFocus)
                        if (parentScroll != null && parentScroll.canScrollVertically(-1)) {
                            parentScroll.smoothScrollBy(0, -150)
                            // After scrolling, move focus up if the next item is in the content
                            parentScroll.postDelayed({
                                val above = currentFocus.focusSearch(View.FOCUS_UP)
                                if (above != null && isViewInsideContent(above)) {
                                    above.requestFocus()
                                }
                            }, 100)
                            return true
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // DOWN inside content: the default handling applies unless the next view is in
                    // the bottom bar. In that case the press is consumed even when the scroll view
                    // is already at its end, so focus never leaves content downward.
                    if (currentFocus != null && isViewInsideContent(currentFocus)) {
                        val next = currentFocus.focusSearch(View.FOCUS_DOWN)
                        if (next != null && isViewInsideBottomNav(next)) {
                            // Block: do not allow focus to move to the bottom nav bar
                            // Instead, scroll the parent ScrollView down to reveal more content
                            val parentScroll = findParentScrollView(currentFocus)
                            if (parentScroll != null && parentScroll.canScrollVertically(1)) {
                                parentScroll.smoothScrollBy(0, 150)
                                // After scrolling, move focus down unless it would land in the bottom nav
                                parentScroll.postDelayed({
                                    val below = currentFocus.focusSearch(View.FOCUS_DOWN)
                                    if (below != null && !isViewInsideBottomNav(below)) {
                                        below.requestFocus()
                                    }
                                }, 100)
                            }
                            return true
                        }
                    }
                    // DOWN from a sidebar tab is consumed only when it would reach the bottom bar;
                    // moving from tab to tab uses the default handling.
                    if (currentFocus != null && isViewInsideSidebar(currentFocus)) {
                        val next = currentFocus.focusSearch(View.FOCUS_DOWN)
                        if (next != null && isViewInsideBottomNav(next)) {
                            // Block: do not allow focus to move from sidebar to bottom nav
                            return true
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Content → Sidebar: allow back to nav
                    if (currentFocus != null && isViewInsideContent(currentFocus)) {
                        // Leaving content to the left always lands on the tab for currentSection
                        // rather than on the view the focus search found, and getOrNull keeps an
                        // out-of-range index from throwing.
                        val next = currentFocus.focusSearch(View.FOCUS_LEFT)
                        if (next != null && isViewInsideContent(next)) {
                            return super.dispatchKeyEvent(event)
                        }
                        val sidebarItems = listOf(navBuySupport, navAccount, navPlayer, navNetwork, navEpg, navInterface, navAdvanced, navParental, navRecording, navPlayback)
                        sidebarItems.getOrNull(currentSection)?.requestFocus()
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Sidebar → Content: allow moving into settings content
                    if (currentFocus != null && isViewInsideSidebar(currentFocus)) {
                        // RIGHT from any sidebar tab jumps to the first focusable leaf of the
                        // loaded section and consumes the press, even when no such view exists.
                        requestFocusOnFirstFocusable(settingsContainer)
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Recursively find and request focus on the first focusable view.
     * Used when entering the content area and after a section is loaded.
     */
    private fun requestFocusOnFirstFocusable(root: View): Boolean {
        // Searches depth-first in child order. Only non-ViewGroup views qualify, so focusable
        // containers such as CardViews and clickable LinearLayouts are searched into but never
        // chosen. The first match ends the search and sends its scroll view back to the top.
        if (root.isFocusable && root !is ScrollView && root !is ViewGroup) {
            root.requestFocus()
            // Also scroll the parent ScrollView to top if needed
            val parentScroll = findParentScrollView(root)
            parentScroll?.smoothScrollTo(0, 0)
            return true
        }
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                if (requestFocusOnFirstFocusable(root.getChildAt(i))) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Each switch is set from its saved value before its listener is attached, so loading writes
     * nothing back. Defaults differ per key: for example, exo_player defaults to true and
     * subtitles to false.
     */
    private fun setupPlayerSection(root: View) {
        val exoPlayerSwitch = root.findViewById<SwitchCompat>(R.id.switchExoPlayer)
        val hardwareDecodingSwitch = root.findViewById<SwitchCompat>(R.id.switchHardwareDecoding)
        val subtitlesSwitch = root.findViewById<SwitchCompat>(R.id.switchSubtitles)
        val surroundSoundSwitch = root.findViewById<SwitchCompat>(R.id.switchSurroundSound)
        val volumeNormSwitch = root.findViewById<SwitchCompat>(R.id.switchVolumeNorm)
        val qualityAuto = root.findViewById<TextView>(R.id.qualityAuto)
        val quality360p = root.findViewById<TextView>(R.id.quality360p)
        val quality480p = root.findViewById<TextView>(R.id.quality480p)
        val quality720p = root.findViewById<TextView>(R.id.quality720p)
        val quality1080p = root.findViewById<TextView>(R.id.quality1080p)
        val bufferLow = root.findViewById<TextView>(R.id.bufferLow)
        val bufferMedium = root.findViewById<TextView>(R.id.bufferMedium)
        val bufferHigh = root.findViewById<TextView>(R.id.bufferHigh)
        val bufferMax = root.findViewById<TextView>(R.id.bufferMax)
        
        // Load saved states
        exoPlayerSwitch?.isChecked = sharedPreferences.getBoolean("exo_player", true)
        hardwareDecodingSwitch?.isChecked = sharedPreferences.getBoolean("hardware_decoding", true)
        subtitlesSwitch?.isChecked = sharedPreferences.getBoolean("subtitles", false)
        surroundSoundSwitch?.isChecked = sharedPreferences.getBoolean("surround_sound", true)
        volumeNormSwitch?.isChecked = sharedPreferences.getBoolean("volume_norm", false)
        
        // Failsafe for null switches
        exoPlayerSwitch?.setOnCheckedChangeListener { _, c -> setBool("exo_player", c) }
        hardwareDecodingSwitch?.setOnCheckedChangeListener { _, c -> setBool("hardware_decoding", c) }
        subtitlesSwitch?.setOnCheckedChangeListener { _, c -> setBool("subtitles", c) }
        surroundSoundSwitch?.setOnCheckedChangeListener { _, c -> setBool("surround_sound", c) }
        volumeNormSwitch?.setOnCheckedChangeListener { _, c -> setBool("volume_norm", c) }
        
        // Quality selection
        listOf(qualityAuto, quality360p, quality480p, quality720p, quality1080p).filterNotNull().forEach { option ->
            option.setOnClickListener {
                // Saves under default_quality and toasts the label, the same two steps as
                // onDefaultQualitySelected in the companion.
                onOptionClicked("default_quality", option)
                showToast("Quality set to ${option.text}")
            }
        }
        // Called after the click listeners are set. The focus listener it installs is later
        // wrapped by enhanceFocusForAllChildren, because these options are clickable.
        enhanceOptionGroup(qualityAuto, quality360p, quality480p, quality720p, quality1080p)
        
        // Buffer size selection
        listOf(bufferLow, bufferMedium, bufferHigh, bufferMax).filterNotNull().forEach { option ->
            option.setOnClickListener {
                onOptionClicked("buffer_size", option)
                showToast("Buffer set to ${option.text}")
            }
        }
        enhanceOptionGroup(bufferLow, bufferMedium, bufferHigh, bufferMax)
    }

    /**
     * The proxy fields sit in a container whose visibility follows the proxy switch, both on load
     * and on each toggle. The three proxy text fields save on every edit, and the DNS and timeout
     * groups save their labels.
     */
    private fun setupNetworkSection(root: View) {
        val proxySwitch = root.findViewById<SwitchCompat>(R.id.switchProxy)
        val ipv6Switch = root.findViewById<SwitchCompat>(R.id.switchIPv6)
        val sslSwitch = root.findViewById<SwitchCompat>(R.id.switchSSLVerification)
        val proxyUrlInput = root.findViewById<EditText>(R.id.etProxyUrl)
        val proxyUsername = root.findViewById<EditText>(R.id.etProxyUsername)
        val proxyPassword = root.findViewById<EditText>(R.id.etProxyPassword)
        val proxySettingsContainer = root.findViewById<LinearLayout>(R.id.proxySettingsContainer)
        val testConnection = root.findViewById<TextView>(R.id.btnTestConnection)
        val connectionStatus = root.findViewById<TextView>(R.id.connectionStatus)
        val dnsDefault = root.findViewById<TextView>(R.id.dnsDefault)
        val dnsGoogle = root.findViewById<TextView>(R.id.dnsGoogle)
        val dnsCloudflare = root.findViewById<TextView>(R.id.dnsCloudflare)
        val timeout5s = root.findViewById<TextView>(R.id.timeout5s)
        val timeout10s = root.findViewById<TextView>(R.id.timeout10s)
        val timeout15s = root.findViewById<TextView>(R.id.timeout15s)
        val timeout30s = root.findViewById<TextView>(R.id.timeout30s)
        
        // Load saved states
        proxySwitch?.isChecked = sharedPreferences.getBoolean("proxy_enabled", false)
        ipv6Switch?.isChecked = sharedPreferences.getBoolean("ipv6", true)
        sslSwitch?.isChecked = sharedPreferences.getBoolean("ssl_verification", true)
        proxyUrlInput?.setText(sharedPreferences.getString("proxy_url", ""))
        proxyUsername?.setText(sharedPreferences.getString("proxy_username", ""))
        proxyPassword?.setText(sharedPreferences.getString("proxy_password", ""))
        bindTextPref(proxyUrlInput, "proxy_url")
        bindTextPref(proxyUsername, "proxy_username")
        bindTextPref(proxyPassword, "proxy_password")
        
        // Show/hide proxy settings based on proxy enable state
        proxySettingsContainer?.visibility = if (proxySwitch?.isChecked == true) View.VISIBLE else View.GONE
        
        // Failsafe for null switches
        proxySwitch?.setOnCheckedChangeListener { _, c ->
            setBool("proxy_enabled", c)
            // Hiding the container with GONE does not clear the proxy fields or their saved
            // values.
            proxySettingsContainer?.visibility = if (c) View.VISIBLE else View.GONE
        }
        ipv6Switch?.setOnCheckedChangeListener { _, c -> setBool("ipv6", c) }
        sslSwitch?.setOnCheckedChangeListener { _, c -> setBool("ssl_verification", c) }
        
        // Test connection
        testConnection?.setOnClickListener {
            // The status text and the delayed success message both come from
            // onTestConnectionClicked in the companion.
            onTestConnectionClicked(connectionStatus, it)
        }
        
        // DNS selection
        listOf(dnsDefault, dnsGoogle, dnsCloudflare).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("dns_server", option) }
        }
        enhanceOptionGroup(dnsDefault, dnsGoogle, dnsCloudflare)
        
        // Timeout selection
        listOf(timeout5s, timeout10s, timeout15s, timeout30s).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("connection_timeout", option) }
        }
        enhanceOptionGroup(timeout5s, timeout10s, timeout15s, timeout30s)
    }

    /**
     * Three switches, one text field saved on every edit, and four label groups; the range and
     * refresh groups also toast the chosen label.
     */
    private fun setupEpgSection(root: View) {
        val epgAutoUpdate = root.findViewById<SwitchCompat>(R.id.switchEpgStartup)
        val epgShowProgress = root.findViewById<SwitchCompat>(R.id.switchEpgProgress)
        val epgShowDesc = root.findViewById<SwitchCompat>(R.id.switchEpgDescription)
        val epgSourceXtream = root.findViewById<TextView>(R.id.epgSourceXtream)
        val epgSourceXmltv = root.findViewById<TextView>(R.id.epgSourceXmltv)
        val epgSourceDisabled = root.findViewById<TextView>(R.id.epgSourceDisabled)
        val xmltvUrlInput = root.findViewById<EditText>(R.id.etXmltvUrl)
        val testXmltvBtn = root.findViewById<TextView>(R.id.btnTestXmltv)
        val refreshEpgBtn = root.findViewById<TextView>(R.id.btnRefreshEpgNow)
        val clearEpgBtn = root.findViewById<TextView>(R.id.btnClearEpgCache)
        val epgRange4h = root.findViewById<TextView>(R.id.epgRange4h)
        val epgRange6h = root.findViewById<TextView>(R.id.epgRange6h)
        val epgRange12h = root.findViewById<TextView>(R.id.epgRange12h)
        val epgRefresh1h = root.findViewById<TextView>(R.id.epgRefresh1h)
        val epgRefresh6h = root.findViewById<TextView>(R.id.epgRefresh6h)
        val epgRefresh12h = root.findViewById<TextView>(R.id.epgRefresh12h)
        val epgRefresh24h = root.findViewById<TextView>(R.id.epgRefresh24h)
        
        // Load saved states
        epgAutoUpdate?.isChecked = sharedPreferences.getBoolean("epg_startup", true)
        epgShowProgress?.isChecked = sharedPreferences.getBoolean("epg_progress", true)
        epgShowDesc?.isChecked = sharedPreferences.getBoolean("epg_description", true)
        xmltvUrlInput?.setText(sharedPreferences.getString("xmltv_url", ""))
        bindTextPref(xmltvUrlInput, "xmltv_url")
        
        // Failsafe for null switches
        epgAutoUpdate?.setOnCheckedChangeListener { _, c -> setBool("epg_startup", c) }
        epgShowProgress?.setOnCheckedChangeListener { _, c -> setBool("epg_progress", c) }
        epgShowDesc?.setOnCheckedChangeListener { _, c -> setBool("epg_description", c) }
        
        // EPG source selection
        listOf(epgSourceXtream, epgSourceXmltv, epgSourceDisabled).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("epg_source", option) }
        }
        enhanceOptionGroup(epgSourceXtream, epgSourceXmltv, epgSourceDisabled)
        
        // Buttons
        refreshEpgBtn?.setOnClickListener { showToast("Refreshing EPG data...") }
        // These three handlers only show a toast; nothing here reads or changes EPG data or any
        // cache.
        testXmltvBtn?.setOnClickListener { showToast("Testing XMLTV URL...") }
        clearEpgBtn?.setOnClickListener { showToast("EPG cache cleared") }
        
        // EPG range
        listOf(epgRange4h, epgRange6h, epgRange12h).filterNotNull().forEach { option ->
            option.setOnClickListener {
                onOptionClicked("epg_range", option)
                showToast("EPG range set to ${option.text}")
            }
        }
        enhanceOptionGroup(epgRange4h, epgRange6h, epgRange12h)
        
        // Refresh interval
        listOf(epgRefresh1h, epgRefresh6h, epgRefresh12h, epgRefresh24h).filterNotNull().forEach { option ->
            option.setOnClickListener {
                // The key is epg_refresh, the same key onEpgRefreshIntervalSelected uses.
                onOptionClicked("epg_refresh", option)
                showToast("EPG refresh set to ${option.text}")
            }
        }
        enhanceOptionGroup(epgRefresh1h, epgRefresh6h, epgRefresh12h, epgRefresh24h)
    }

    /**
     * Four switches and four label groups. The choices are only saved; nothing in this method
     * changes the theme, language, accent or grid on screen.
     */
    private fun setupInterfaceSection(root: View) {
        val showFavorites = root.findViewById<SwitchCompat>(R.id.switchShowFavorites)
        val recentWatched = root.findViewById<SwitchCompat>(R.id.switchRecentWatched)
        val channelNumbers = root.findViewById<SwitchCompat>(R.id.switchChannelNumbers)
        val hdBadge = root.findViewById<SwitchCompat>(R.id.switchHdBadge)
        val themeAuto = root.findViewById<TextView>(R.id.themeAuto)
        val themeDark = root.findViewById<TextView>(R.id.themeDark)
        val themeLight = root.findViewById<TextView>(R.id.themeLight)
        val langEnglish = root.findViewById<TextView>(R.id.langEnglish)
        val langFrench = root.findViewById<TextView>(R.id.langFrench)
        val langGerman = root.findViewById<TextView>(R.id.langGerman)
        val langSpanish = root.findViewById<TextView>(R.id.langSpanish)
        val accentBlue = root.findViewById<TextView>(R.id.accentBlue)
        val accentGreen = root.findViewById<TextView>(R.id.accentGreen)
        val accentRed = root.findViewById<TextView>(R.id.accentRed)
        val accentPurple = root.findViewById<TextView>(R.id.accentPurple)
        val accentOrange = root.findViewById<TextView>(R.id.accentOrange)
        val columns3 = root.findViewById<TextView>(R.id.columns3)
        val columns4 = root.findViewById<TextView>(R.id.columns4)
        val columns5 = root.findViewById<TextView>(R.id.columns5)
        val columns6 = root.findViewById<TextView>(R.id.columns6)
        
        // Load saved states
        showFavorites?.isChecked = sharedPreferences.getBoolean("show_favorites", true)
        recentWatched?.isChecked = sharedPreferences.getBoolean("recent_watched", true)
        channelNumbers?.isChecked = sharedPreferences.getBoolean("channel_numbers", true)
        hdBadge?.isChecked = sharedPreferences.getBoolean("hd_badge", true)
        
        // Failsafe for null switches
        showFavorites?.setOnCheckedChangeListener { _, c -> setBool("show_favorites", c) }
        recentWatched?.setOnCheckedChangeListener { _, c -> setBool("recent_watched", c) }
        channelNumbers?.setOnCheckedChangeListener { _, c -> setBool("channel_numbers", c) }
        hdBadge?.setOnCheckedChangeListener { _, c -> setBool("hd_badge", c) }
        
        // Theme
        listOf(themeAuto, themeDark, themeLight).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("theme", option) }
        }
        enhanceOptionGroup(themeAuto, themeDark, themeLight)
        
        // Language
        listOf(langEnglish, langFrench, langGerman, langSpanish).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("language", option) }
        }
        enhanceOptionGroup(langEnglish, langFrench, langGerman, langSpanish)
        
        // Accent color
        listOf(accentBlue, accentGreen, accentRed, accentPurple, accentOrange).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("accent_color", option) }
        }
        enhanceOptionGroup(accentBlue, accentGreen, accentRed, accentPurple, accentOrange)
        
        // Grid columns
        listOf(columns3, columns4, columns5, columns6).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("grid_columns", option) }
        }
        enhanceOptionGroup(columns3, columns4, columns5, columns6)
    }

    /**
     * Two switches also control visibility. parentalEnabled shows the PIN container and timeLimits
     * shows its own container; both are set once from the saved state and again on each toggle.
     */
    private fun setupParentalSection(root: View) {
        val parentalEnabled = root.findViewById<SwitchCompat>(R.id.switchParentalEnabled)
        val blockAdult = root.findViewById<SwitchCompat>(R.id.switchBlockAdult)
        val blockLiveTv = root.findViewById<SwitchCompat>(R.id.switchBlockLiveTv)
        val blockMovies = root.findViewById<SwitchCompat>(R.id.switchBlockMovies)
        val blockSeries = root.findViewById<SwitchCompat>(R.id.switchBlockSeries)
        val timeLimits = root.findViewById<SwitchCompat>(R.id.switchTimeLimits)
        val pinSettings = root.findViewById<LinearLayout>(R.id.pinSettingsContainer)
        val timeLimitsContainer = root.findViewById<LinearLayout>(R.id.timeLimitsContainer)
        val currentPin = root.findViewById<EditText>(R.id.etCurrentPin)
        val newPin = root.findViewById<EditText>(R.id.etNewPin)
        val savePin = root.findViewById<TextView>(R.id.btnSavePin)
        val ratingG = root.findViewById<TextView>(R.id.ratingG)
        val ratingPG = root.findViewById<TextView>(R.id.ratingPG)
        val ratingPG13 = root.findViewById<TextView>(R.id.ratingPG13)
        val ratingR = root.findViewById<TextView>(R.id.ratingR)
        val ratingNC17 = root.findViewById<TextView>(R.id.ratingNC17)
        
        // Load saved states
        parentalEnabled?.isChecked = sharedPreferences.getBoolean("parental_enabled", false)
        blockAdult?.isChecked = sharedPreferences.getBoolean("block_adult", true)
        blockLiveTv?.isChecked = sharedPreferences.getBoolean("block_live_tv", false)
        blockMovies?.isChecked = sharedPreferences.getBoolean("block_movies", false)
        blockSeries?.isChecked = sharedPreferences.getBoolean("block_series", false)
        timeLimits?.isChecked = sharedPreferences.getBoolean("time_limits", false)
        
        // Show/hide PIN settings based on parental control enable state
        pinSettings?.visibility = if (parentalEnabled?.isChecked == true) View.VISIBLE else View.GONE
        timeLimitsContainer?.visibility = if (timeLimits?.isChecked == true) View.VISIBLE else View.GONE
        
        // Failsafe for null switches
        parentalEnabled?.setOnCheckedChangeListener { _, c ->
            setBool("parental_enabled", c)
            pinSettings?.visibility = if (c) View.VISIBLE else View.GONE
        }
        blockAdult?.setOnCheckedChangeListener { _, c -> setBool("block_adult", c) }
        blockLiveTv?.setOnCheckedChangeListener { _, c -> setBool("block_live_tv", c) }
        blockMovies?.setOnCheckedChangeListener { _, c -> setBool("block_movies", c) }
        blockSeries?.setOnCheckedChangeListener { _, c -> setBool("block_series", c) }
        timeLimits?.setOnCheckedChangeListener { _, c ->
            setBool("time_limits", c)
            timeLimitsContainer?.visibility = if (c) View.VISIBLE else View.GONE
        }
        
        // PIN save
        savePin?.setOnClickListener { onPinSaveClicked(newPin, currentPin) }
        
        // Rating selection
        listOf(ratingG, ratingPG, ratingPG13, ratingR, ratingNC17).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("rating_limit", option) }
        }
        enhanceOptionGroup(ratingG, ratingPG, ratingPG13, ratingR, ratingNC17)
    }

    /**
     * When no PIN is stored, or the stored PIN is empty, the current-PIN field is ignored, so the
     * first PIN can be set freely; otherwise the field must match the stored text exactly. The new
     * PIN is accepted only at exactly 4 characters: "1234" is saved, while "123" or "12345" shows
     * the error and leaves both fields as typed.
     */
    private fun onPinSaveClicked(newPin: EditText?, currentPin: EditText?) {
        val newPinText = newPin?.text.toString()
        val storedPin = sharedPreferences.getString("parental_pin", null)
        if (!storedPin.isNullOrEmpty() && currentPin?.text?.toString() != storedPin) {
            showToast("Current PIN is incorrect")
            // A wrong current PIN clears only that field; the typed new PIN stays.
            currentPin?.text?.clear()
            return
        }
        if (newPinText.length == 4) {
            sharedPreferences.edit().putString("parental_pin", newPinText).apply()
            showToast("PIN updated successfully")
            currentPin?.text?.clear()
            newPin?.text?.clear()
        } else {
            showToast("PIN must be 4 digits")
        }
    }

    /**
     * The audio offset label is built from the saved int with an "ms" suffix, for example 0 shows
     * "0ms", and the minus and plus buttons update that label and the saved value together.
     */
    private fun setupPlaybackSection(root: View) {
        val deinterlacingSwitch = root.findViewById<SwitchCompat>(R.id.switchDeinterlacing)
        val frameDropSwitch = root.findViewById<SwitchCompat>(R.id.switchFrameDrop)
        val autoSync = root.findViewById<SwitchCompat>(R.id.switchAutoSync)
        val skipUnavailable = root.findViewById<SwitchCompat>(R.id.switchSkipUnavailable)
        val audioOffsetText = root.findViewById<TextView>(R.id.tvAudioOffset)
        val audioOffsetMinus = root.findViewById<TextView>(R.id.btnAudioOffsetMinus)
        val audioOffsetPlus = root.findViewById<TextView>(R.id.btnAudioOffsetPlus)
        val perfAuto = root.findViewById<TextView>(R.id.perfAuto)
        val perfQuality = root.findViewById<TextView>(R.id.perfQuality)
        val perfSpeed = root.findViewById<TextView>(R.id.perfSpeed)
        val perfBattery = root.findViewById<TextView>(R.id.perfBattery)
        val rendererSurface = root.findViewById<TextView>(R.id.rendererSurface)
        val rendererTexture = root.findViewById<TextView>(R.id.rendererTexture)
        val minBuffer500 = root.findViewById<TextView>(R.id.minBuffer500)
        val minBuffer1000 = root.findViewById<TextView>(R.id.minBuffer1000)
        val minBuffer2000 = root.findViewById<TextView>(R.id.minBuffer2000)
        val minBuffer5000 = root.findViewById<TextView>(R.id.minBuffer5000)
        val maxBuffer30 = root.findViewById<TextView>(R.id.maxBuffer30)
        val maxBuffer60 = root.findViewById<TextView>(R.id.maxBuffer60)
        val maxBuffer120 = root.findViewById<TextView>(R.id.maxBuffer120)
        val retry0 = root.findViewById<TextView>(R.id.retry0)
        val retry1 = root.findViewById<TextView>(R.id.retry1)
        val retry2 = root.findViewById<TextView>(R.id.retry2)
        val retry3 = root.findViewById<TextView>(R.id.retry3)
        
        // Load saved states
        deinterlacingSwitch?.isChecked = sharedPreferences.getBoolean("deinterlacing", true)
        frameDropSwitch?.isChecked = sharedPreferences.getBoolean("frame_drop", false)
        autoSync?.isChecked = sharedPreferences.getBoolean("auto_sync", true)
        skipUnavailable?.isChecked = sharedPreferences.getBoolean("skip_unavailable", true)
        
        val audioOffset = sharedPreferences.getInt("audio_offset", 0)
        audioOffsetText?.text = "${audioOffset}ms"
        
        // Failsafe for null switches
        deinterlacingSwitch?.setOnCheckedChangeListener { _, c -> setBool("deinterlacing", c) }
        frameDropSwitch?.setOnCheckedChangeListener { _, c -> setBool("frame_drop", c) }
        autoSync?.setOnCheckedChangeListener { _, c -> setBool("auto_sync", c) }
        skipUnavailable?.setOnCheckedChangeListener { _, c -> setBool("skip_unavailable", c) }
        
        // Audio offset, shared by both buttons and clamped to ±500 ms
        val currentOffset = Ref.IntRef().apply { element = audioOffset }
        // Both listeners get the same IntRef, so the two buttons step one shared value. The last
        // argument, 0 or 1, is the only difference between them.
        audioOffsetMinus?.setOnClickListener(SettingsClickListener2(currentOffset, this, audioOffsetText, 0))
        audioOffsetPlus?.setOnClickListener(SettingsClickListener2(currentOffset, this, audioOffsetText, 1))
        
        // Performance mode
        listOf(perfAuto, perfQuality, perfSpeed, perfBattery).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("performance_mode", option) }
        }
        enhanceOptionGroup(perfAuto, perfQuality, perfSpeed, perfBattery)
        
        // Renderer
        listOf(rendererSurface, rendererTexture).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("renderer", option) }
        }
        enhanceOptionGroup(rendererSurface, rendererTexture)
        
        // Min buffer
        listOf(minBuffer500, minBuffer1000, minBuffer2000, minBuffer5000).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("min_buffer", option) }
        }
        enhanceOptionGroup(minBuffer500, minBuffer1000, minBuffer2000, minBuffer5000)
        
        // Max buffer
        listOf(maxBuffer30, maxBuffer60, maxBuffer120).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("max_buffer", option) }
        }
        enhanceOptionGroup(maxBuffer30, maxBuffer60, maxBuffer120)
        
        // Retry count
        listOf(retry0, retry1, retry2, retry3).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("retry_count", option) }
        }
        enhanceOptionGroup(retry0, retry1, retry2, retry3)
        
        // Enhance audio offset buttons
        enhanceOptionGroup(audioOffsetMinus, audioOffsetPlus)
    }

    /**
     * Only the auto-delete switch and the five label groups save anything; the view and clear
     * buttons only show a toast.
     */
    private fun setupRecordingSection(root: View) {
        val autoDeleteSwitch = root.findViewById<SwitchCompat>(R.id.switchAutoDelete)
        val viewRecordingsBtn = root.findViewById<TextView>(R.id.btnViewRecordings)
        val clearRecordingsBtn = root.findViewById<TextView>(R.id.btnClearRecordings)
        val formatMp4 = root.findViewById<TextView>(R.id.formatMp4)
        val formatMkv = root.findViewById<TextView>(R.id.formatMkv)
        val formatTs = root.findViewById<TextView>(R.id.formatTs)
        val qualityOriginal = root.findViewById<TextView>(R.id.recQualityOriginal)
        val qualityHigh = root.findViewById<TextView>(R.id.recQualityHigh)
        val qualityMedium = root.findViewById<TextView>(R.id.recQualityMedium)
        val preBuffer0 = root.findViewById<TextView>(R.id.preBuffer0)
        val preBuffer1 = root.findViewById<TextView>(R.id.preBuffer1)
        val preBuffer2 = root.findViewById<TextView>(R.id.preBuffer2)
        val preBuffer5 = root.findViewById<TextView>(R.id.preBuffer5)
        val postBuffer0 = root.findViewById<TextView>(R.id.postBuffer0)
        val postBuffer2 = root.findViewById<TextView>(R.id.postBuffer2)
        val postBuffer5 = root.findViewById<TextView>(R.id.postBuffer5)
        val postBuffer10 = root.findViewById<TextView>(R.id.postBuffer10)
        val storageInternal = root.findViewById<TextView>(R.id.storageInternal)
        val storageSdCard = root.findViewById<TextView>(R.id.storageSdCard)
        val storageUsb = root.findViewById<TextView>(R.id.storageUsb)
        
        // Load saved states
        autoDeleteSwitch?.isChecked = sharedPreferences.getBoolean("auto_delete_recordings", false)
        
        // Failsafe for null switches
        autoDeleteSwitch?.setOnCheckedChangeListener { _, c -> setBool("auto_delete_recordings", c) }
        
        // Buttons
        viewRecordingsBtn?.setOnClickListener { showToast("Opening recordings...") }
        clearRecordingsBtn?.setOnClickListener { showToast("Recordings cleared") }
        
        // Format
        listOf(formatMp4, formatMkv, formatTs).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("recording_format", option) }
        }
        
        // Quality
        listOf(qualityOriginal, qualityHigh, qualityMedium).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("recording_quality", option) }
        }
        enhanceOptionGroup(qualityOriginal, qualityHigh, qualityMedium)
        enhanceOptionGroup(formatMp4, formatMkv, formatTs)
        
        // Pre-buffer
        listOf(preBuffer0, preBuffer1, preBuffer2, preBuffer5).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("pre_buffer", option) }
        }
        enhanceOptionGroup(preBuffer0, preBuffer1, preBuffer2, preBuffer5)
        
        // Post-buffer
        listOf(postBuffer0, postBuffer2, postBuffer5, postBuffer10).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("post_buffer", option) }
        }
        enhanceOptionGroup(postBuffer0, postBuffer2, postBuffer5, postBuffer10)
        
        // Storage
        listOf(storageInternal, storageSdCard, storageUsb).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("storage_location", option) }
        }
        enhanceOptionGroup(storageInternal, storageSdCard, storageUsb)
    }

    /**
     * The debug and performance-stats toggles also toast their new state. Only Clear all data
     * changes storage, through onPreferenceButtonClick with this activity's sharedPreferences; the
     * cache, reset, export and import buttons only show toasts.
     */
    private fun setupAdvancedSection(root: View) {
        val debugMode = root.findViewById<SwitchCompat>(R.id.switchDebugMode)
        val perfStats = root.findViewById<SwitchCompat>(R.id.switchPerfStats)
        val autoClearHistory = root.findViewById<SwitchCompat>(R.id.switchAutoClearHistory)
        val clearCacheBtn = root.findViewById<TextView>(R.id.btnClearCache)
        val clearAllDataBtn = root.findViewById<TextView>(R.id.btnClearAllData)
        val resetBtn = root.findViewById<TextView>(R.id.btnResetSettings)
        val exportBtn = root.findViewById<TextView>(R.id.btnExportSettings)
        val importBtn = root.findViewById<TextView>(R.id.btnImportSettings)
        val cache100mb = root.findViewById<TextView>(R.id.cache100mb)
        val cache250mb = root.findViewById<TextView>(R.id.cache250mb)
        val cache500mb = root.findViewById<TextView>(R.id.cache500mb)
        val cache1gb = root.findViewById<TextView>(R.id.cache1gb)
        
        // Load saved states
        debugMode?.isChecked = sharedPreferences.getBoolean("debug_mode", false)
        perfStats?.isChecked = sharedPreferences.getBoolean("perf_stats", false)
        autoClearHistory?.isChecked = sharedPreferences.getBoolean("auto_clear_history", false)
        
        // Failsafe for null switches
        debugMode?.setOnCheckedChangeListener { _, c ->
            setBool("debug_mode", c)
            showToast(if (c) "Debug mode enabled" else "Debug mode disabled")
        }
        perfStats?.setOnCheckedChangeListener { _, c ->
            setBool("perf_stats", c)
            showToast(if (c) "Performance stats visible" else "Performance stats hidden")
        }
        autoClearHistory?.setOnCheckedChangeListener { _, c -> setBool("auto_clear_history", c) }
        
        // Buttons
        clearCacheBtn?.setOnClickListener { showToast("Cache cleared") }
        clearAllDataBtn?.setOnClickListener { onPreferenceButtonClick(sharedPreferences, this, it) }
        resetBtn?.setOnClickListener { showToast("Settings reset to defaults") }
        exportBtn?.setOnClickListener { showToast("Settings exported") }
        importBtn?.setOnClickListener { showToast("Import settings from file") }
        
        // Cache size
        listOf(cache100mb, cache250mb, cache500mb, cache1gb).filterNotNull().forEach { option ->
            option.setOnClickListener { onOptionClicked("cache_size", option) }
        }
        enhanceOptionGroup(cache100mb, cache250mb, cache500mb, cache1gb)
    }

    /**
     * Inflates with attachToRoot false and then adds the view, so the section's root gets its
     * layout params from contentContainer. The steps run in a fixed order: scroll setup, the
     * section's own setup, then enhanceFocusForAllChildren. That last step must come after setup
     * because it checks for click listeners and wraps existing focus listeners.
     */
    private fun loadSection(index: Int) {
        // Set before inflation, so currentSection changes even when loading the section fails.
        currentSection = index
        val layouts = listOf(
            R.layout.settings_buysupport,
            R.layout.settings_account,
            R.layout.settings_player,
            R.layout.settings_network,
            R.layout.settings_epg,
            R.layout.settings_interface,
            R.layout.settings_advanced,
            R.layout.settings_parental,
            R.layout.settings_recording,
            R.layout.settings_playback
        )
        
        try {
            val inflater = LayoutInflater.from(this)
            settingsContainer.removeAllViews()
            // layouts[index] is evaluated after removeAllViews. An index outside 0..9 therefore
            // throws with the container already empty, and the catch only logs it and shows a
            // toast.
            val activeView = inflater.inflate(layouts[index], settingsContainer, false)
            settingsContainer.addView(activeView)
            
            // Ensure ScrollViews have proper focus behavior
            ensureScrollViewFocusability(activeView)

            when (index) {
                0 -> setupBuySupportSection(activeView)
                1 -> setupAccountSection(activeView)
                2 -> setupPlayerSection(activeView)
                3 -> setupNetworkSection(activeView)
                4 -> setupEpgSection(activeView)
                5 -> setupInterfaceSection(activeView)
                6 -> setupAdvancedSection(activeView)
                7 -> setupParentalSection(activeView)
                8 -> setupRecordingSection(activeView)
                9 -> setupPlaybackSection(activeView)
            }
            
            // Enhance focus for all interactive views
            enhanceFocusForAllChildren(activeView)
            
            // After loading, move focus to the first focusable view of the section
            activeView.postDelayed({
                try {
                    requestFocusOnFirstFocusable(activeView)
                } catch (e: Exception) {
                    Log.e("Settings", "Error requesting focus: ${e.message}")
                }
            }, 200)
        } catch (e: Exception) {
            Log.e("Settings", "Error loading section $index: ${e.message}")
            showToast("Error loading section")
        }
    }

    /**
     * The plan buttons only toast. The three payment rows call openWhatsApp, openCashApp and
     * openBitcoin. The focus listeners set here are wrapped afterwards by
     * enhanceFocusForAllChildren's Button and LinearLayout branches.
     */
    private fun setupBuySupportSection(root: View) {
        // Plan buttons
        val freePlan = root.findViewById<Button>(R.id.btnFreePlan)
        val lifetimePlan = root.findViewById<Button>(R.id.btnLifetimePlan)
        val donationPlan = root.findViewById<Button>(R.id.btnDonationPlan)
        
        // Plan click handlers
        freePlan?.setOnClickListener { showToast("You are currently on the Free plan") }
        lifetimePlan?.setOnClickListener { showToast("Please use one of the payment methods below to purchase") }
        donationPlan?.setOnClickListener { showToast("Thank you for your support! Use payment methods below") }
        
        // Plan focus handlers
        listOf(freePlan, lifetimePlan, donationPlan).filterNotNull().forEach {
            it.isFocusable = true
            it.setOnFocusChangeListener { plan, hasFocus -> onPlanFocusChanged(plan, hasFocus) }
        }
        
        // Payment methods
        val whatsapp = root.findViewById<LinearLayout>(R.id.paymentWhatsApp)
        val cashApp = root.findViewById<LinearLayout>(R.id.paymentCashApp)
        val bitcoin = root.findViewById<LinearLayout>(R.id.paymentBitcoin)
        
        // Payment click handlers
        whatsapp?.setOnClickListener { openWhatsApp() }
        cashApp?.setOnClickListener { openCashApp() }
        bitcoin?.setOnClickListener { openBitcoin() }
        
        // Payment focus handlers
        listOf(whatsapp, cashApp, bitcoin).filterNotNull().forEach {
            it.isFocusable = true
            it.isFocusableInTouchMode = false
            it.setOnFocusChangeListener { payment, hasFocus -> onPaymentFocusChanged(payment, hasFocus) }
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    // Lifecycle methods
    override fun onDestroy() {
        // All three fields are nullable because onCreate can finish before creating them. The two
        // overlay controllers are cleaned up and then dropped.
        super.onDestroy()
        miniPlayerController?.cleanup()
        miniPlayerController = null
        liveMiniPlayerController?.cleanup()
        liveMiniPlayerController = null
        exitConfirmHelper?.release()
    }
    
    /**
     * Only delegates; D-pad routing happens earlier, in dispatchKeyEvent.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the overlays and hides the exit prompt whenever the screen leaves the foreground;
        // navigateToActivity also pauses the overlays itself before it finishes this activity.
        miniPlayerController?.onHostPause()
        liveMiniPlayerController?.onHostPause()
        exitConfirmHelper?.hideExitModal()
    }
    
    override fun onResume() {
        super.onResume()
        // Pairs with the onHostPause calls in onPause, so the overlays resume each time this
        // screen comes back to the front.
        miniPlayerController?.onHostResume()
        liveMiniPlayerController?.onHostResume()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Moderate levels ask Glide to trim by level. RUNNING_CRITICAL and COMPLETE clear Glide's
        // memory cache outright and also call GlideConfig.clearMemoryCache. Any other level, such
        // as TRIM_MEMORY_BACKGROUND, leaves the caches as they are.
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE,
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN,
            ComponentCallbacks2.TRIM_MEMORY_MODERATE -> {
                Glide.get(this).trimMemory(level)
            }
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL,
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> {
                Glide.get(this).clearMemory()
                GlideConfig.clearMemoryCache(this, true)
            }
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            // The platform calls onUserLeaveHint when the user sends the activity to the
            // background by choice, such as pressing Home. Anything the guard throws is logged and
            // ignored, so leaving is never interrupted.
            FirestickExitGuard.notifyUserLeavingIntentionally()
        } catch (e: Exception) { Log.e("App", "Operation failed", e) }
    }

}
