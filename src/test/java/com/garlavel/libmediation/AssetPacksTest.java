/*
 * Checks the Unity-facing asset pack calls on the activity: starting downloads, progress,
 * readiness by index, pack locations, retries when the download keeps failing, and silence after
 * the activity is destroyed. Packs are served from a temporary folder named by the
 * assetpacks.source property. Downloads complete only when the main looper runs.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

public class AssetPacksTest extends AppTest {
    @Rule
    public TemporaryFolder packs = new TemporaryFolder();

    /**
     * Each served pack holds maps/tiles.bin with 700 bytes and maps/names.txt with 300 bytes, 1000
     * bytes in all.
     */
    private void servePacks(String... names) throws Exception {
        System.setProperty("assetpacks.source", packs.getRoot().getPath());
        for (String name : names) {
            File dir = packs.newFolder(name, "maps");
            Files.write(new File(dir, "tiles.bin").toPath(), new byte[700]);
            Files.write(new File(dir, "names.txt").toPath(), new byte[300]);
        }
    }

    @Test
    public void missingPacksAreFetchedThenReportReadyWithTheirPath() throws Exception {
        servePacks("map3_map9", "map10_after");
        assertEquals("0,0", activity.DownloadProgress());
        // The first launch starts the download and returns false; a second launch while
        // downloading also returns false.
        assertFalse(activity.LaunchAssets());
        assertTrue(activity.IsAssetsDownloading());
        assertFalse(activity.IsAssetsReady(0));
        assertFalse("asked again while downloading", activity.LaunchAssets());

        idle();
        assertFalse(activity.IsAssetsDownloading());
        // After the run, no state 5 update may appear in the download log, and the staging folder
        // must be empty.
        assertFalse(logs("Unity_Download").toString(), logs("Unity_Download").contains("onStateUpdate----------------> : 5"));
        assertEquals(0, new File(activity.getFilesDir(), "assetpacks/.download").list().length);
        assertEquals("1000,1000", activity.DownloadProgress());
        assertTrue(activity.IsAssetsReady(0) && activity.IsAssetsReady(1));
        assertTrue(activity.LaunchAssets());
        String path = activity.PackLocation(1);
        // The pack location ends in the pack name, the segment 1101775086 twice, and "assets".
        assertTrue(path, path.endsWith("/assetpacks/map10_after/1101775086/1101775086/assets"));
        assertEquals(700, new File(path, "maps/tiles.bin").length());
    }

    @Test
    public void indexesAndPathsBeforeAnyDownload() throws Exception {
        servePacks("map3_map9", "map10_after");
        // An index past the pack list counts as ready, and its location is "".
        assertTrue("past the list counts as ready", activity.IsAssetsReady(2));
        assertEquals("", activity.PackLocation(2));
        assertEquals(activity.getFilesDir() + "/assetpacks/map3_map9/1101775086/1101775086/assets", activity.PackLocation(0));
    }

    @Test
    public void packTheStoreLacksFetchesNothing() throws Exception {
        // With only one of the two packs served, launching fetches nothing and pack 0 never
        // becomes ready.
        servePacks("map3_map9");
        assertFalse(activity.LaunchAssets());
        idle();
        assertFalse(activity.IsAssetsDownloading());
        assertFalse(activity.IsAssetsReady(0));
    }

    @Test
    public void aDownloadThatKeepsFailingIsRetriedOnceAndADestroyedScreenHearsNoMore() throws Exception {
        servePacks("map3_map9", "map10_after");
        File staging = new File(activity.getFilesDir(), "assetpacks/.download");
        staging.getParentFile().mkdirs();
        // A plain file where the staging folder belongs makes every download attempt fail.
        staging.createNewFile();
        assertFalse(activity.LaunchAssets());
        // Tasks run one at a time, up to 100, which shows that the retries stop rather than
        // rescheduling forever.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("the retries end", shadowOf(Looper.getMainLooper()).isIdle());
        assertFalse(activity.IsAssetsDownloading());

        staging.delete();
        assertFalse(activity.LaunchAssets());
        // A download started just before the activity is destroyed must not log anything to
        // Unity_Download afterwards.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        idle();
        assertTrue(logs("Unity_Download").toString(), logs("Unity_Download").isEmpty());
    }
}
