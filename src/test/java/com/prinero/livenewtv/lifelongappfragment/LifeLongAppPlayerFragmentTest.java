/*
 * Tests LifeLongAppPlayerFragment end to end under Robolectric. Each test starts a local
 * HttpServer that serves a small PNG for .png paths and 40,000 seeded random bytes for anything
 * else, then launches MainActivity with extras pointing at that server. The tests check view
 * visibility, player fields, saved files, toasts, started intents and logged ad shows. Video
 * requests wait on the gate latch, so a test can hold the player in buffering with a one-count
 * latch and release it with countDown. settle() pumps the main looper until a condition holds, and
 * grant() and answer() drive the storage permission flow.
 */
package com.prinero.livenewtv.lifelongappfragment;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.prinero.livenewtv.AdsClass;
import com.prinero.livenewtv.R;
import com.prinero.livenewtv.lifelongappactivity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the page does, with MainActivity showing a video served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LifeLongAppPlayerFragmentTest {
    /**
     * Refilled with the same seed in every setUp, so saved files can be compared byte for byte.
     * Its 40,000 bytes make the cut response stop at 20,000.
     */
    static final byte[] VIDEO = new byte[40000];
    HttpServer server;
    /**
     * Volatile because server threads read it while tests replace it. A zero count lets requests
     * through at once.
     */
    volatile CountDownLatch gate = new CountDownLatch(0);
    ActivityController<MainActivity> controller;
    MainActivity activity;
    LifeLongAppPlayerFragment fragment;

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(VIDEO);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 8x8 bitmap compressed as PNG, so the thumbnail decodes into a real drawable.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 asks the system for a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean thumbnail = exchange.getRequestURI().getPath().endsWith(".png");
            try {
                // Thumbnails never wait, while video requests wait up to 10 s. The await result is
                // ignored, so a gate that is never opened still answers once the timeout passes.
                gate.await(thumbnail ? 0 : 10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] body = thumbnail ? png.toByteArray() : VIDEO;
            // cut.mp4 is sent chunked and its connection drops halfway through.
            boolean cut = exchange.getRequestURI().getPath().endsWith("cut.mp4");
            // A length of 0 makes HttpServer use chunked encoding, so the headers don't reveal
            // that the body will be short.
            exchange.sendResponseHeaders(200, cut ? 0 : body.length);
            // For cut.mp4 only 20,000 of the 40,000 bytes are written.
            exchange.getResponseBody().write(body, 0, cut ? body.length / 2 : body.length);
            if (cut) {
                exchange.getResponseBody().flush();
                // The handler leaves by an exception without calling close, so the connection
                // drops before the terminating chunk and the client reads an error rather than end
                // of stream.
                throw new IOException("connection dropped");
            }
            exchange.close();
        });
        // A cached pool keeps a video request held on the gate from blocking the thumbnail
        // request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Reset so that each test sees the fragment create the shared AdsClass itself.
        MainActivity.adsClass = null;
        // FileProvider caches its roots in a static map; each test has a new storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    void launch(String file) {
        // The name holds a slash and the id is 7. saved() expects the file name Clip_A_7, so the
        // slash becomes an underscore.
        Intent intent = new Intent().putExtra("id", "7").putExtra("name", "Clip/A")
                .putExtra("imgurl", url("thumb.png")).putExtra("videourl", url(file));
        // setup() runs create, start, postCreate, resume and visible, so the fragment is attached
        // and resumed before this returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // MainActivity adds one fragment, so index 0 is the player page.
        fragment = (LifeLongAppPlayerFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    String url(String file) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
    }

    void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each giving 50 ms of looper time and 10 ms of real sleep: about 25 s
        // simulated and 5 s of wall clock. The assert after the loop fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    File saved(String extension) {
        // For "mp4" this is Downloads/StatusVideos/Clip_A_7.mp4, the same file that assertSent
        // expects as a content URI.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "StatusVideos/Clip_A_7." + extension);
    }

    void assertSent(String packageName) {
        // This takes the intent off the queue, so a later call sees the next one, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The share button sends with no package, and the WhatsApp button sends to "com.whatsapp".
        assertEquals(packageName, intent.getPackage());
        assertEquals("content://com.prinero.livenewtv.provider/downloads/StatusVideos/Clip_A_7.mp4",
                intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    int adsShown() {
        // Each show() of the stub ad logs "shown" plus the placement id under tag InterstitialAd,
        // so this counts the ads actually shown.
        String shown = "shown " + activity.getString(R.string.fb_full_id);
        return (int) ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.equals(shown)).count();
    }

    @Test
    public void startShowsThumbnailAndLoaderThenVideoWhenReady() throws Exception {
        // A one-count latch holds the video response, so the page can be checked while it is still
        // buffering.
        gate = new CountDownLatch(1);
        launch("v.mp4");
        assertEquals("Clip/A", ((TextView) activity.findViewById(R.id.video_name)).getText().toString());
        // The thumbnail isn't gated, so it arrives while the video waits.
        settle(() -> ((ImageView) activity.findViewById(R.id.image_view)).getDrawable() != null);
        assertTrue(shown(R.id.loader));
        assertFalse(shown(R.id.video_view));
        // Releases the held request. Once the first bytes arrive the player reports READY.
        gate.countDown();
        settle(() -> shown(R.id.video_view));
        assertFalse(shown(R.id.image_view));
        assertFalse(shown(R.id.loader));
    }

    @Test
    public void playPauseReleasesThenBuildsAFreshPlayer() throws Exception {
        launch("v.mp4");
        settle(() -> fragment.playing);
        SimpleExoPlayer first = fragment.player;
        // The first toggle pauses and shows the play icon. The second must build a new player
        // rather than reuse the first one.
        click(R.id.lin_play_pause);
        assertTrue(shown(R.id.img_play_video));
        click(R.id.lin_play_pause);
        assertFalse(shown(R.id.img_play_video));
        assertNotNull(fragment.player);
        assertNotSame(first, fragment.player);
    }

    @Test
    public void playPauseAfterAPauseBeforeReadyShowsThePlayIcon() {
        gate = new CountDownLatch(1);
        launch("v.mp4");
        // With the video gated the player never gets ready, so this checks a toggle made after a
        // lifecycle pause that came before any playback.
        controller.pause().resume();
        click(R.id.lin_play_pause);
        assertTrue(shown(R.id.img_play_video));
    }

    @Test
    public void hidingThePageStopsItAndLifecycleRebuildsOnlyAPlayedPage() throws Exception {
        launch("v.mp4");
        settle(() -> fragment.playing);
        // Hiding the page drops the player and clears playing. The pause and resume that follow
        // must not rebuild a page that was not playing.
        fragment.setUserVisibleHint(false);
        assertNull(fragment.player);
        assertFalse(fragment.playing);
        controller.pause().resume();
        assertNull(fragment.player);
        fragment.setUserVisibleHint(true);
        assertNotNull(fragment.player);
        settle(() -> fragment.playing);
        // Once the page plays again, pause releases the player and resume builds one again.
        controller.pause();
        assertNull(fragment.player);
        controller.resume();
        assertNotNull(fragment.player);
    }

    @Test
    public void downloadDialogSavesTheVideoAndShowsTheAd() throws Exception {
        grant();
        launch("v.mp4");
        click(R.id.download_image);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must not be cancelable, so the back key can't dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btn_download).performClick();
        assertFalse(dialog.isShowing());
        settle(() -> shown(R.id.downloaded_image));
        assertArrayEquals(VIDEO, Files.readAllBytes(saved("mp4").toPath()));
        assertFalse(shown(R.id.download_image));
        assertFalse(shown(R.id.download_progress));
        // The progress text ends at "100 %", with a space before the percent sign.
        assertEquals("Downloading 100 %",
                ((TextView) activity.findViewById(R.id.text_view_progress_activity_video)).getText().toString());
        assertEquals("Status saved to your device.", ShadowToast.getTextOfLatestToast());
        assertNotNull(MainActivity.adsClass);
        // One ad is shown after the download, through the AdsClass the fragment created.
        assertEquals(1, adsShown());
    }

    @Test
    public void droppedDownloadIsNotReportedAsSavedNorShared() throws Exception {
        grant();
        // cut.mp4 sends half its bytes and then drops. The failure must leave no file, bring back
        // the download icon and send nothing.
        launch("cut.mp4");
        click(R.id.share_image);
        settle(() -> "Download failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(R.id.download_progress));
        assertTrue(shown(R.id.download_image));
        assertFalse(saved("mp4").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dialogRateUsOpensTheStoreAndNotNowClosesIt() {
        launch("v.mp4");
        click(R.id.download_image);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_rateus).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The rate button targets the Play Store package with the app's store page, and the dialog
        // stays open.
        assertEquals("https://play.google.com/store/apps/details?id=com.prinero.livenewtv", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.not_now).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void whatsappGetsTheSavedVideoOrAToastWhenMissing() throws Exception {
        grant();
        launch("v.mp4");
        click(R.id.whatsapp_image);
        settle(() -> shown(R.id.downloaded_image));
        assertSent("com.whatsapp");
        // With this set, startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, and the test expects that to become the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.whatsapp_image);
        settle(() -> "There are no whatsapp applications installed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareSendsTheSavedVideoAndShowsTheAd() throws Exception {
        grant();
        launch("v.mp4");
        click(R.id.share_image);
        settle(() -> shown(R.id.downloaded_image));
        assertSent(null);
        assertEquals(1, adsShown());
    }

    @Test
    public void savedVideoOpensAsSavedAndIsNotFetchedAgain() throws Exception {
        grant();
        // Writing the file under the name the page derives makes it count as saved from launch.
        saved("webm").getParentFile().mkdirs();
        Files.write(saved("webm").toPath(), new byte[]{1, 2, 3});
        // The extension comes from the video URL, so v.webm maps to Clip_A_7.webm.
        launch("v.webm");
        assertTrue(shown(R.id.downloaded_image));
        assertFalse(shown(R.id.download_image));
        click(R.id.share_image);
        // peek leaves the intent in the queue, unlike getNextStartedActivity.
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The three bytes survive, so sharing did not download the video again over the saved
        // file.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved("webm").toPath()));
    }

    /** Answers the storage permission request the way Android does, all granted or all refused. */
    void answer(int result) {
        // Robolectric records the permission request as an activity started for result. Reading it
        // removes it from the queue.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        // The request covers two permissions, read and write storage, so two results are given.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(names, request.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    @Test
    public void refusedPermissionShowsAToastAndGrantedOneDownloads() throws Exception {
        launch("v.mp4");
        click(R.id.share_image);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Required! Goto setting and allow it.", ShadowToast.getTextOfLatestToast());
        assertFalse(saved("mp4").exists());
        click(R.id.share_image);
        // The shadow grant comes before the answer, so any later permission check in the fragment
        // passes too.
        grant();
        answer(PackageManager.PERMISSION_GRANTED);
        settle(() -> shown(R.id.downloaded_image));
        assertArrayEquals(VIDEO, Files.readAllBytes(saved("mp4").toPath()));
    }

    @Test
    public void backFinishesTheActivity() {
        launch("v.mp4");
        click(R.id.img_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fbInterstitialDownloadsAtOnceOrAfterTheLoadedAd() throws Exception {
        grant();
        launch("v.mp4");
        // The first call finds no loaded ad, so it loads one and downloads at once. The test
        // expects one toast, a saved file and no ad shown.
        fragment.FbInterstitial();
        assertTrue(fragment.FBinterstitialAd.isAdLoaded());
        settle(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(saved("mp4").exists());
        assertEquals(0, adsShown());
        // The second call shows the ad that is already loaded. Afterwards a fresh ad is loaded and
        // the download runs again, bringing the toast count to 2.
        fragment.FbInterstitial();
        assertEquals(1, adsShown());
        assertTrue(fragment.FBinterstitialAd.isAdLoaded());
        settle(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void adsClassShowsTheLoadedFullScreenAd() {
        launch("v.mp4");
        // The stub ad fills at once and onAdLoaded shows it, so exactly one show is logged.
        new AdsClass(activity).showFacebookFullscreenAds();
        assertEquals(1, adsShown());
    }
}
