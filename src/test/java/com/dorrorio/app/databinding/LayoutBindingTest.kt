/*
 * Inflates every layout through its generated view binding class under Theme_DorroRio. A layout
 * that can't inflate under the theme, or whose binding can't find a view it expects, throws and
 * fails the test. The inflate helper takes any binding's static inflate reference, inflates into a
 * FrameLayout parent without attaching, and returns the root. The second test inflates several
 * screens and checks that their included overlays keep their ids and start hidden. It also checks
 * that the season tab's root view carries seasonTabText.
 */
package com.dorrorio.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import com.dorrorio.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every layout inflates under the app theme and binds with its binding class (a missing or mistyped id throws). */
@RunWith(RobolectricTestRunner::class)
class LayoutBindingTest {
    /**
     * Theme attributes that the layouts reference resolve only under the app theme, so the
     * application is wrapped in Theme_DorroRio before anything is inflated.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_DorroRio)
    private val inflater = LayoutInflater.from(context)
    /**
     * A parent lets each root's layout params be generated, and passing false for attach keeps the
     * roots out of it, so inflations never pile up in one container.
     */
    private val parent = FrameLayout(context)

    /**
     * Every binding's inflate has this (LayoutInflater, ViewGroup?, Boolean) shape, so a reference
     * such as ActivityHomeBinding::inflate fits directly; only the root is returned because
     * inflating is the check.
     */
    private fun inflate(f: (LayoutInflater, ViewGroup?, Boolean) -> ViewBinding): View = f(inflater, parent, false).root

    @Test
    fun everyLayoutBinds() {
        // The list is explicit: a layout is checked only once its binding's inflate is added here.
        val bindings: List<(LayoutInflater, ViewGroup?, Boolean) -> ViewBinding> = listOf(
            ActivityCatchupBinding::inflate,
            ActivityDetailBinding::inflate,
            ActivityFavoritesBinding::inflate,
            ActivityHomeBinding::inflate,
            ActivityHomeOldBinding::inflate,
            ActivityLiveTvBinding::inflate,
            ActivityLoginBinding::inflate,
            ActivityLogoBinding::inflate,
            ActivityMoviesBinding::inflate,
            ActivityMultiviewBinding::inflate,
            ActivityPlayerBinding::inflate,
            ActivityPlaylistDownloadBinding::inflate,
            ActivitySettingsBinding::inflate,
            ActivitySplashBinding::inflate,
            ActivityTvshowsBinding::inflate,
            ActivityUpdateBinding::inflate,
            DialogDisclaimerBinding::inflate,
            DialogPushNotificationBinding::inflate,
            ItemCarousel3dBinding::inflate,
            ItemCatchupChannelBinding::inflate,
            ItemContentCardBinding::inflate,
            ItemDateSelectorBinding::inflate,
            ItemEpgProgramBinding::inflate,
            ItemEpgRowBinding::inflate,
            ItemEpisodeBinding::inflate,
            ItemEpisodeCardBinding::inflate,
            ItemFavoriteBinding::inflate,
            ItemLiveChannelBinding::inflate,
            ItemLiveTvBannerBinding::inflate,
            ItemOverlayCategoryBinding::inflate,
            ItemOverlayChannelBinding::inflate,
            ItemSearchResultBinding::inflate,
            ItemSeasonBinding::inflate,
            ItemSeasonTabBinding::inflate,
            ItemTimelineSlotBinding::inflate,
            ItemTrailerCardBinding::inflate,
            OverlayCategoriesChannelsBinding::inflate,
            OverlayChannelInfoBinding::inflate,
            OverlayChannelListBinding::inflate,
            OverlayExitConfirmBinding::inflate,
            OverlayLiveMiniPlayerBinding::inflate,
            OverlayMiniPlayerBinding::inflate,
            OverlayPosterInfoBinding::inflate,
            OverlaySearchModalBinding::inflate,
            SectionCarousel3dBinding::inflate,
            SettingsAccountBinding::inflate,
            SettingsAdvancedBinding::inflate,
            SettingsBuysupportBinding::inflate,
            SettingsEpgBinding::inflate,
            SettingsInterfaceBinding::inflate,
            SettingsNetworkBinding::inflate,
            SettingsParentalBinding::inflate,
            SettingsPlaybackBinding::inflate,
            SettingsPlayerBinding::inflate,
            SettingsRecordingBinding::inflate
        )
        // Inflation is the check itself; any exception fails the test, so no assertion follows.
        bindings.forEach { inflate(it) }
    }

    /** Overlays that code finds by their own root id keep it when included; the season tab's root carries its id. */
    @Test
    fun overlaysKeepTheirRootIds() {
        // Screens whose layouts include the VOD mini player, the live mini player and the exit
        // confirmation overlay.
        val screens: List<(LayoutInflater, ViewGroup?, Boolean) -> ViewBinding> = listOf(
            ActivityCatchupBinding::inflate, ActivityFavoritesBinding::inflate,
            ActivityMoviesBinding::inflate, ActivitySettingsBinding::inflate
        )
        for (screen in screens) {
            val root = inflate(screen)
            // For each id, the !! fails the test if the included overlay lost its id, and the
            // overlay must start GONE.
            for (id in listOf(R.id.vodMiniPlayerContainer, R.id.liveMiniPlayerContainer, R.id.exitConfirmOverlay)) {
                assertEquals(View.GONE, root.findViewById<View>(id)!!.visibility)
            }
        }
        // The movies screen also includes the search modal, and the multiview screen includes the
        // live mini player.
        assertNotNull(inflate(ActivityMoviesBinding::inflate).findViewById<View>(R.id.searchModal))
        assertNotNull(inflate(ActivityMultiviewBinding::inflate).findViewById<View>(R.id.liveMiniPlayerContainer))
        // The root view of the season tab layout itself has the seasonTabText id, so a lookup by
        // that id returns the root.
        assertEquals(R.id.seasonTabText, inflate(ItemSeasonTabBinding::inflate).id)
    }
}
