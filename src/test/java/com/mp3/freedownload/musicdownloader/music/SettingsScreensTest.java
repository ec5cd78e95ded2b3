/*
 * Robolectric tests drive the settings menu, the download-folder chooser, the about page with its
 * terms and privacy pages, the notice page and the first-run statement. Each test builds an
 * activity to resumed, clicks views, then reads back shown texts, stored preferences or the next
 * intent the activity started. The tests meet through the app preferences written by PrefsUtils,
 * chiefly the keys mode, download_path and KEY_APP_FIRST_OPEN. The helpers turn a click into the
 * intent it fired and a view id into its shown string.
 */
package com.mp3.freedownload.musicdownloader.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briteria.framework.util.PrefsUtils;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.base.DirType;
import com.mp3.freedownload.musicdownloader.base.ServiceContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The settings screens, the about/terms/privacy pages and the first-run statement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The two storage permissions granted on the application in the chooser test, so that
     * permission checks made after that point find both held.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Application context, used to read string resources and to read and write preferences.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted before every test, since the folder screens compare
        // paths that live on that storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Clicks the view, then pops the next intent recorded by the activity's shadow. If the click
     * started nothing the result is null, and callers that go on to read getComponent() fail with
     * a NullPointerException.
     */
    private static Intent clickAndGetStarted(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsShowsTheDownloadFolderAndOpensEachScreen() {
        // setup() carries the activity through create, start, post-create and resume, so the
        // toolbar and the path row are filled before they are read.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.settings), text(settings, R.id.toolbar_title));
        // With no mode stored, the path row shows the app's own music directory.
        assertEquals(ServiceContext.getDir(DirType.music).getAbsolutePath(), text(settings, R.id.item_path_des));

        // Each click queues one started intent and clickAndGetStarted takes exactly one, so every
        // check pairs with the click just made.
        assertEquals(SettingPathActivity.class.getName(),
                clickAndGetStarted(settings, R.id.path_container).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(),
                clickAndGetStarted(settings, R.id.about_layout).getComponent().getClassName());
        assertEquals(NoticeActivity.class.getName(),
                clickAndGetStarted(settings, R.id.notice_layout).getComponent().getClassName());

        // Mode 1 (public Downloads) shows that folder once back on the menu.
        PrefsUtils.put(app, "mode", 1);
        // A new instance is built so that its setup reads the stored mode 1; the first instance
        // was set up while mode was unset.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                text(again, R.id.item_path_des));
    }

    @Test
    public void choosingDownloadsCompletesOnceStorageIsGranted() {
        // Building the chooser with nothing stored leaves the app-folder button checked and writes
        // the music directory under download_path.
        SettingPathActivity path = Robolectric.buildActivity(SettingPathActivity.class).setup().get();
        assertTrue(((RadioButton) path.findViewById(R.id.path_btn)).isChecked());
        assertEquals(ServiceContext.getDir(DirType.music).getAbsolutePath(), PrefsUtils.getString(app, "download_path", null));

        // Clicking the Downloads option only requests the storage permissions; its request is kept
        // to replay the answer below.
        path.findViewById(R.id.default_path).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(path).getLastRequestedPermission();
        // The default 0 passes both when 0 is stored and when nothing is, so this only shows the
        // click did not yet switch to mode 1.
        assertEquals(0, PrefsUtils.getInt(app, "mode", 0));

        // The answer comes back with the code the request was made with; it must be the one
        // onRequestPermissionsResult handles.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The answer is replayed by hand with the request's own code and permissions, and two
        // granted results, one for each entry of STORAGE.
        path.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The public Downloads directory must now be both the stored path and mode 1.
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        assertEquals(1, PrefsUtils.getInt(app, "mode", 0));
        assertEquals(downloads, PrefsUtils.getString(app, "download_path", null));
        assertTrue(((RadioButton) path.findViewById(R.id.default_btn)).isChecked());
        assertFalse(((RadioButton) path.findViewById(R.id.path_btn)).isChecked());

        // Back to the app folder.
        path.findViewById(R.id.app_path).performClick();
        // Read with a default of 1, so this passes only if 0 was actually written, not if the key
        // were missing.
        assertEquals(0, PrefsUtils.getInt(app, "mode", 1));
    }

    @Test
    public void aboutShowsTheVersionAndLinksToTermsAndPrivacy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is compared as full text, so any change to the version or its label
        // wording fails here.
        assertEquals("Version 1.0", text(about, R.id.about_version_text));

        Intent privacy = clickAndGetStarted(about, R.id.tv_privacy);
        // Robolectric records started intents without launching them, so the intent from About is
        // handed to a new TermsAndPolicyActivity by hand; its extras choose the page shown.
        TermsAndPolicyActivity policy = Robolectric.buildActivity(TermsAndPolicyActivity.class, privacy).setup().get();
        assertEquals(app.getString(R.string.text_privacy_policy), text(policy, R.id.toolbar_title_name));
        String policyText = text(policy, R.id.tv_terms_and_policy);
        // The body must begin with the heading, reach section 13, and show no literal <b>, so its
        // markup is rendered rather than printed.
        assertTrue(policyText, policyText.startsWith("Privacy Policy\nThis policy"));
        assertTrue(policyText.contains("13. Contact"));
        assertFalse(policyText.contains("<b>"));

        Intent terms = clickAndGetStarted(about, R.id.tv_service);
        TermsAndPolicyActivity termsPage = Robolectric.buildActivity(TermsAndPolicyActivity.class, terms).setup().get();
        TextView content = termsPage.findViewById(R.id.tv_terms_and_policy);
        assertTrue(content.getText().toString().startsWith("Terms of Use\n\nBy using this app"));
        // The terms text must hold exactly one ClickableSpan; clicking it from the terms page must
        // start a page whose EXTRA_TERMS_OR_POLICY value is privacy_policy.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(content);
        assertEquals("privacy_policy", shadowOf(termsPage).getNextStartedActivity()
                .getStringExtra(TermsAndPolicyActivity.EXTRA_TERMS_OR_POLICY));
        termsPage.findViewById(R.id.btn_back).performClick();
        assertTrue(termsPage.isFinishing());
    }

    @Test
    public void noticeShowsTheStatementAndStatementOnlyClosesOnAgree() {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals(app.getString(R.string.statement_title), text(notice, R.id.toolbar_title));
        notice.findViewById(R.id.toolbar_left).performClick();
        assertTrue(notice.isFinishing());

        StatementDialogActivity statement = Robolectric.buildActivity(StatementDialogActivity.class).setup().get();
        // Back is consumed, as onKeyDown returns true, and the statement stays open; only the
        // agree button finishes it.
        assertTrue(statement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(statement.isFinishing());
        statement.findViewById(R.id.btn_agree).performClick();
        assertTrue(statement.isFinishing());
        // Read with a default of true, so the assert needs the agree click to have written false.
        assertFalse(PrefsUtils.getBoolean(app, StatementDialogActivity.KEY_APP_FIRST_OPEN, true));
    }

    /**
     * Casts to TextView, so an id naming another kind of view throws ClassCastException and an id
     * absent from the layout throws NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
