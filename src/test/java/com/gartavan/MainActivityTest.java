/*
 * Starts MainActivity under Robolectric and checks three things: that the splash dialog is shown,
 * that the React root fills the content view, and that the host supplies the app's view managers
 * and download module.
 */
package com.gartavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsSplashThenReactRootWithTheAppsViewsAndModule() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The first child of the dialog's content is the launch screen layout, and that layout's
        // first child carries the app name.
        ViewGroup launchScreen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("GartaVan", ((TextView) launchScreen.getChildAt(0)).getText().toString());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);

        ReactTestSupport react = new ReactTestSupport();
        // These lookups throw AssertionError when a name is missing, so the calls themselves are
        // the checks.
        react.manager("HikVideo");
        react.manager("YSVideo");
        react.nativeModule("YSVideoDownloadModule");
    }
}
