/*
 * Robolectric tests that reach the about screen by the same launch path a user takes, then click
 * its rows by view id and check the outcome. Dialogs are found by fragment tag, toasts through
 * ShadowToast and started intents through the activity's shadow. Results are also read from the
 * user_reports Firestore document and the files in a per-test storage folder. The click, shown and
 * showing helpers come from ProfileTest, and AppHost.idle runs pending work before results are
 * read. A system property points storage at the test's folder before each test and is put back
 * afterwards.
 */
package com.dorterio.mangatranslator;

import static com.dorterio.mangatranslator.ProfileTest.click;
import static com.dorterio.mangatranslator.ProfileTest.showing;
import static com.dorterio.mangatranslator.ProfileTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dorterio.mangatranslator.ui.about.AboutActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import np.NPFog;

/** The about screen and its feedback, community and image-upload dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Row ids passed to click for the three rows that open dialogs.
     */
    static final int ROW_FEEDBACK = 2119701335, ROW_COMMUNITY = 2119701334, ROW_UPLOAD = 2119701333;

    /** Splash -> Main -> profile tab -> about row. */
    static AboutActivity about() throws Exception {
        MainActivity main = ProfileTest.start(false);
        // Opens the profile tab, then clicks the about row on that tab.
        click(ProfileTest.tab(main, ProfileTest.NAV_PROFILE), 2119700904);
        return ProfileTest.host.follow(main);
    }

    /**
     * Read when the test instance is built, before bucket() changes the property, so restore()
     * puts back the value from before this test.
     */
    String saved = System.getProperty("firebase.storage.dir");
    File bucket;

    /** Uploads go to a bucket of this test's own (the stand-in's folder setting). */
    @Before
    public void bucket() {
        // Uploads then land under bucket/uploads, the folder the upload tests list.
        bucket = new File(ProfileTest.app().getCacheDir(), "bucket");
        System.setProperty("firebase.storage.dir", bucket.getPath());
    }

    @After
    public void restore() {
        System.setProperty("firebase.storage.dir", saved);
    }

    @Test
    public void aboutShowsVersionRowsOpenDialogsAndBackCloses() throws Exception {
        AboutActivity about = about();
        View root = about.getWindow().getDecorView();
        FragmentManager fm = about.getSupportFragmentManager();
        assertEquals("Version 3.1", ((TextView) about.findViewById(NPFog.d(2119701347))).getText().toString());

        click(root, ROW_FEEDBACK);
        // Each dialog is dismissed before the next row is clicked, so only one dialog is open at a
        // time.
        shown(fm, "report_dlg").dismiss();
        click(root, ROW_COMMUNITY);
        shown(fm, "support_dlg").dismiss();
        click(root, ROW_UPLOAD);
        shown(fm, "upload_dlg").dismiss();
        // Lets the dismissals finish, so the fragment list is empty when the loop checks it.
        AppHost.idle();
        // Each of these three rows must neither add a fragment nor start an activity.
        for (int row : new int[] {2119701332, 2119701338, 2119701337}) {
            click(root, row);
            assertTrue(fm.getFragments().isEmpty());
            assertNull(shadowOf(about).getNextStartedActivity());
        }
        assertFalse(about.isFinishing());
        // Only this view finishes the screen; the rows clicked above leave it running.
        click(root, 2119701325);
        assertTrue(about.isFinishing());
    }

    @Test
    public void reportChecksMessageThenAddsItToUserReports() throws Exception {
        AboutActivity about = about();
        click(about.getWindow().getDecorView(), ROW_FEEDBACK);
        DialogFragment report = shown(about.getSupportFragmentManager(), "report_dlg");
        TextView input = report.requireView().findViewById(NPFog.d(2119700559));

        // Whitespace alone counts as empty, and three letters fail the minimum of four.
        input.setText("   ");
        click(report.requireView(), 2119700553);
        assertEquals("Message cannot empty.", ShadowToast.getTextOfLatestToast());
        input.setText("abc");
        click(report.requireView(), 2119700553);
        assertEquals("Min 4 letters", ShadowToast.getTextOfLatestToast());
        assertTrue(showing(report));

        // A write that fails (the reports document is gone) keeps the dialog for another try.
        FirebaseFirestore.getInstance().collection("app").document("user_reports").delete();
        input.setText("Bubbles on page 3 stay blank");
        click(report.requireView(), 2119700553);
        assertEquals("Message not sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(showing(report));
        // The send button is enabled again after a failed write, so the user can retry without
        // reopening the dialog.
        assertTrue(report.requireView().findViewById(NPFog.d(2119700553)).isEnabled());

        // Recreates the document empty, so after the send msg2 holds only this message.
        FirebaseFirestore.getInstance().collection("app").document("user_reports").set(new HashMap<>());
        click(report.requireView(), 2119700553);
        assertEquals("Message sent.", ShadowToast.getTextOfLatestToast());
        assertFalse(showing(report));
        Task<DocumentSnapshot> doc = FirebaseFirestore.getInstance().collection("app").document("user_reports").get();
        // The get task completes only after idle, so getResult is read afterwards.
        AppHost.idle();
        assertEquals(List.of("Bubbles on page 3 stay blank"), doc.getResult().get("msg2"));
    }

    @Test
    public void supportOpensInviteLink() throws Exception {
        AboutActivity about = about();
        click(about.getWindow().getDecorView(), ROW_COMMUNITY);
        click(shown(about.getSupportFragmentManager(), "support_dlg").requireView(), 2119701080);
        Intent view = shadowOf(about).getNextStartedActivity();
        // The community button must start an ACTION_VIEW intent for the invite address.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://discord.gg/exampleinvite"), view.getData());
    }

    /**
     * Writes a 64 by 48 PNG in a single colour and returns its file Uri. Different colours give
     * different bytes, so each stored copy can be matched to its source.
     */
    static Uri page(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Picks the given images in the upload dialog (the test gives the system picker's answer);
     * returns the dialog's status text.
     */
    static TextView upload(Uri... picked) throws Exception {
        AboutActivity about = about();
        click(about.getWindow().getDecorView(), ROW_UPLOAD);
        DialogFragment dialog = shown(about.getSupportFragmentManager(), "upload_dlg");
        TextView status = dialog.requireView().findViewById(NPFog.d(2119700639));
        click(dialog.requireView(), 2119700634);
        Intent request = shadowOf(about).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        Intent result = new Intent();
        // The first pick creates the ClipData and the rest are added as items, so picked must hold
        // at least one Uri.
        ClipData clip = ClipData.newRawUri("", picked[0]);
        for (int i = 1; i < picked.length; i++) {
            clip.addItem(new ClipData.Item(picked[i]));
        }
        result.setClipData(clip);
        // Answers the GET_CONTENT request as the picker would, with RESULT_OK and every pick in
        // one clip.
        shadowOf(about).receiveResult(request, Activity.RESULT_OK, result);
        // Runs the queued uploads, so the status, toast and stored files are final when read.
        AppHost.idle();
        return status;
    }

    @Test
    public void uploadSendsEveryPickedImageToStorage() throws Exception {
        File dir = ProfileTest.app().getCacheDir();
        Uri a = page(dir, "a.png", Color.RED), b = page(dir, "b.png", Color.BLUE);
        TextView status = upload(a, b);
        // The number in the status is the number of picked images.
        assertEquals("Upload image (2)", status.getText().toString());
        assertEquals("Upload Success", ShadowToast.getTextOfLatestToast());
        assertFalse(status.isAttachedToWindow());
        File[] stored = new File(bucket, "uploads").listFiles();
        // Sorting by name must put a's copy first for the byte checks below.
        Arrays.sort(stored);
        assertEquals(2, stored.length);
        assertArrayEquals(Files.readAllBytes(new File(a.getPath()).toPath()), Files.readAllBytes(stored[0].toPath()));
        assertArrayEquals(Files.readAllBytes(new File(b.getPath()).toPath()), Files.readAllBytes(stored[1].toPath()));
    }

    @Test
    public void failedUploadStillCountsTowardsTheEnd() throws Exception {
        File dir = ProfileTest.app().getCacheDir();
        // gone.png is never written, so its upload fails. It still counts in the status, and a
        // single success toast is shown.
        TextView status = upload(page(dir, "a.png", Color.GREEN), Uri.fromFile(new File(dir, "gone.png")));
        assertEquals("Upload image (2)", status.getText().toString());
        assertEquals("Upload Success", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(status.isAttachedToWindow());
        // Only the readable page reaches the storage folder.
        assertEquals(1, new File(bucket, "uploads").listFiles().length);
    }
}
