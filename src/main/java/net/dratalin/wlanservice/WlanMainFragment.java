package net.dratalin.wlanservice;

/**
 * The WLAN UI a host embeds in its own menu or drawer (see WLANService.getWlanUiAsFragment): the
 * start page without tab bar, with the hotspot finder and booking buttons and the subscription
 * information below them.
 */
public class WlanMainFragment extends HotspotMainFragmentNoTabbar {
}
