package com.pridatra.npc.egpullhair.ui;

import com.solmelix.baseactivity.WebViewActivity;

/**
 * "关于我们": the page at "intenturlkey" titled by "intenttitlekey", as WebViewActivity shows it.
 */
public class VersionActivity extends WebViewActivity {
}
