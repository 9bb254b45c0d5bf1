/*
 * Checks the reader's core rules without starting an activity. It covers how SectionList numbers
 * positions and steps across chapters, how bookmarks are saved by chapter id, and how pages are
 * ordered around a pivot for downloading. It also covers how the RAM and disk caches evict, and
 * how ImageDecoder turns downloaded bytes into bitmaps. Builders make a SectionList from id and
 * page-count pairs, and a Cacheable that records its store() call. The Decoder subclass serves
 * fixed bytes and reports a chosen free memory. It counts finished pages with a latch, so a test
 * can wait for a whole batch.
 */
package com.briritro.carbon.android.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.briritro.carbon.android.cache.BitmapLoadStatus;
import com.briritro.carbon.android.cache.ByteArrayLoadStatus;
import com.briritro.carbon.android.cache.CachedBitmap;
import com.briritro.carbon.android.cache.CachedBytes;
import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.Cacheable;
import com.briritro.carbon.android.cache2.FileExtensions;
import com.briritro.carbon.android.cache2.FileSystemCache;
import com.briritro.carbon.android.cache2.LruCache;
import com.briritro.carbon.android.cache2.PutResult;
import com.briritro.carbon.android.cache2.StripPosition;
import com.briritro.carbon.android.ui.activities.ComicActivity;
import com.briritro.carbon.model.Chapter;
import com.briritro.carbon.model.ExpiringArchive;
import com.briritro.carbon.model.Link;
import com.briritro.carbon.model.PagePosition;
import com.briritro.carbon.model.SectionList;
import com.briritro.common.lang.AtomicValue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the reader's jobs rest on: positions, bookmarks, download and decode order, caches, decoding. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {
    static PagePosition at(int section, int page) {
        return new PagePosition(section, page);
    }

    /** Chapters named by id, each with that many pages. */
    static SectionList sections(Object... idAndPages) {
        // The list id is fixed to main; the bookmark test changes it to tell series apart.
        SectionList list = new SectionList();
        list.id = "main";
        for (int i = 0; i < idAndPages.length; i += 2) {
            Chapter chapter = new Chapter();
            chapter.id = (String) idAndPages[i];
            // Arguments alternate id and page count: ("a", 2, "b", 0) gives chapter a with two
            // empty Links and chapter b with none. An odd count fails with an index error after
            // the last id.
            for (int p = 0; p < (Integer) idAndPages[i + 1]; p++) chapter.pages.add(new Link());
            list.sections.add(chapter);
        }
        return list;
    }

    @Test
    public void positionsRunThroughTheSectionsAndAPagelessSectionTakesOne() {
        // Pages a:2, b:0, c:1 give four positions in order: (0,0), (0,1), (1,0) for the pageless
        // b, and (2,0).
        SectionList list = sections("a", 2, "b", 0, "c", 1);
        assertEquals(at(0, 0), list.firstPosition());
        assertEquals(at(2, 0), list.lastPosition());
        // One step from a's last page lands on b's single position; the empty chapter is not
        // skipped.
        assertEquals(at(1, 0), list.offsetPosition(at(0, 1), 1));
        // Two steps back from (2,0) pass (1,0) and land on (0,1).
        assertEquals(at(0, 1), list.offsetPosition(at(2, 0), -2));
        // Stepping past either end, or starting from a section that does not exist, gives null
        // rather than clamping.
        assertNull(list.offsetPosition(at(2, 0), 1));
        assertNull(list.offsetPosition(at(0, 0), -1));
        assertNull(list.offsetPosition(at(5, 0), 0));
        // positionOf counts from zero, so (2,0), the fourth position, is 3.
        assertEquals(3, list.positionOf(at(2, 0)));
        assertTrue(list.isFirst(at(0, 0)) && !list.isFirst(at(0, 1)) && list.isLast(at(2, 0)) && !list.isLast(at(1, 0)));
        assertNull(sections().firstPosition());
    }

    @Test
    public void bookmarksKeepTheChapterIdAndPage() throws Exception {
        // The text is split at the last dollar sign, so a chapter id may itself contain one:
        // a$b$12 gives id a$b and page 12.
        StripPosition parsed = StripPosition.parse("a$b$12");
        assertEquals("a$b 12", parsed.stripId + " " + parsed.index);
        assertEquals("c$1", new StripPosition("c", 1).serialize());

        Context context = RuntimeEnvironment.getApplication();
        ExpiringArchive archive = new ExpiringArchive();
        archive.id = "comic";
        SectionList list = sections("a", 1, "c", 2);
        // Position (1,1) is page 1 of chapter c, so the bookmark is saved as chapter id c with
        // page 1.
        AppPrefs.saveBookmark(context, at(1, 1), archive, list);
        // the chapter is found by its id, wherever it now is
        assertEquals(at(2, 1), AppPrefs.getBookmark(context, archive, sections("new", 1, "a", 1, "c", 2)));
        // A list without chapter c gives null.
        assertNull(AppPrefs.getBookmark(context, archive, sections("a", 1)));
        // another series of the archive reads the archive's own key
        context.getSharedPreferences("bookmarks_v2", 0).edit().putString("comic", "x$0").commit();
        SectionList extras = sections("x", 1);
        extras.id = "extras";
        // Chapter x is section 0 of extras, so the bookmark resolves to (0,0).
        assertEquals(at(0, 0), AppPrefs.getBookmark(context, archive, extras));
    }

    @Test
    public void batchesRunNearestFirstAndEarlierOnTies() {
        // Linear positions: (0,0) to (0,2) are 0 to 2, the pivot (1,0) is 3, and (2,0) to (2,2)
        // are 4 to 6.
        SectionList list = sections("a", 3, "b", 1, "c", 3);
        List<PagePosition> pages = new ArrayList<>(Arrays.asList(at(2, 2), at(2, 1), at(2, 0), at(1, 0), at(0, 2), at(0, 1), at(0, 0)));
        // Pages sort by distance from the pivot. On ties, the earlier position comes first: (0,2)
        // and (2,0) are both one away, so (0,2) leads.
        pages.sort(new PivotDistanceComparator(null, list, at(1, 0)));
        assertEquals(Arrays.asList(at(1, 0), at(0, 2), at(2, 0), at(0, 1), at(2, 1), at(0, 0), at(2, 2)), pages);
        BatchQueue batch = new BatchQueue(pages, true);
        // After takeNext returns the nearest page, peekNext shows the second one.
        assertEquals(at(1, 0), batch.takeNext());
        assertEquals(at(0, 2), batch.peekNext());
    }

    /**
     * Reports a fixed size and adds that size to stored when the cache calls store(), so a test
     * can see which adds were kept.
     */
    static Cacheable item(long size, List<String> stored) {
        return new Cacheable() {
            public long getSize() { return size; }
            public void store() { stored.add("" + size); }
        };
    }

    @Test
    public void cachesEvictWhatIsNotPinnedOrTheOldestFilesAndExtensionIsTheLastDotPart() throws Exception {
        LruCache<String, String> ram = new LruCache<>("ram", 10);
        List<String> stored = new ArrayList<>();
        for (String k : new String[] {"a", "b", "c"}) ram.putEntry(k, k);
        ram.pin("b");
        // An item of 11 exceeds the capacity of 10 outright, and nothing is evicted for it.
        assertEquals(PutResult.TooBigForCache, ram.add(item(11, stored)));
        assertEquals(3, ram.keys().size());
        // An item of 10 fits the capacity but not the free space. The unpinned a and c are
        // evicted, the pinned b stays, and the add still fails.
        assertEquals(PutResult.TooBigForSpaceInCacheOnSecondAttempt, ram.add(item(10, stored)));
        assertEquals("[b]", ram.keys().toString());
        // With only b left, an item of 9 fits; store() has run only for this accepted item.
        assertEquals(PutResult.OK, ram.add(item(9, stored)));
        assertEquals("[9]", stored.toString());

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "imageCache");
        // The disk budget comes from the supplier as a constant 10 bytes.
        FileSystemCache disk = new FileSystemCache(dir.getAbsolutePath(), () -> 10L);
        disk.store("a", new byte[4]);
        disk.store("s/b", new byte[4]);
        disk.store("c", new byte[4]);
        // Three 4-byte files total 12, over the 10-byte budget. Storing c evicts the oldest, a,
        // and keeps the key with a slash, s/b.
        assertFalse(disk.contains("a"));
        assertTrue(disk.contains("s/b") && disk.contains("c"));
        // An 11-byte file exceeds the whole budget; it is not kept, and nothing else is evicted
        // for it.
        disk.store("d", new byte[11]);
        assertTrue(!disk.contains("d") && disk.contains("s/b") && disk.contains("c"));
        assertEquals(4, disk.load("c").length);
        // the saved strip's extension (ImageDownloadTask)
        assertEquals(".png", FileExtensions.getFileExtension("http://x.example/a.b/001.png"));
        // A name ending in a dot has no extension, so the result is null.
        assertNull(FileExtensions.getFileExtension("dot."));
    }

    /** A decoder fed with the given bytes, its device reporting that much free memory. */
    static class Decoder extends ImageDecoder {
        /**
         * Served by downloadPage and keyed by position; a missing key gives null.
         */
        final Map<PagePosition, CachedBytes> pages;
        final long freeMemory;
        /**
         * Starts at the number of pages and counts down once per onPageDone, so await returns once
         * every page has been handled.
         */
        final CountDownLatch done;

        Decoder(long maxSize, long freeMemory, Map<PagePosition, CachedBytes> pages) {
            super(maxSize);
            this.pages = pages;
            this.freeMemory = freeMemory;
            done = new CountDownLatch(pages.size());
        }

        public CachedBytes downloadPage(PagePosition p) { return pages.get(p); }
        public void onPageDone(PagePosition p) { done.countDown(); }
        public boolean canRecycle(Bitmap b) { return true; }
        public long getFreeMemory() { return freeMemory; }

        Decoder decodeAll() throws InterruptedException {
            // Hands every page to the decoder as one batch. It then waits up to 10 seconds for
            // onPageDone to run once per page, failing if it does not.
            setBatch(new BatchQueue(new ArrayList<>(pages.keySet()), true));
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    static CachedBytes bytes(ByteArrayLoadStatus status, byte[] data) {
        CachedBytes bytes = new CachedBytes();
        bytes.status = status;
        bytes.data = data;
        return bytes;
    }

    @Test
    public void decoderMapsDownloadFailuresAndChecksSizes() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/server-data/images/night-shift/001.png")); // 240x320
        Map<PagePosition, CachedBytes> pages = new HashMap<>();
        ByteArrayLoadStatus[] failures = {ByteArrayLoadStatus.IoExceptionAtDownloadTime, ByteArrayLoadStatus.OfflineMode,
            ByteArrayLoadStatus.StripException, ByteArrayLoadStatus.UnknownOrNotApplicable};
        // Each failure status is paired with null data in its own section, 0 to 3.
        for (int i = 0; i < failures.length; i++) pages.put(at(i, 0), bytes(failures[i], null));
        // Section 4 carries real PNG bytes with a non-failure status, so it is the only page that
        // decodes.
        pages.put(at(4, 0), bytes(ByteArrayLoadStatus.UnknownOrNotApplicable, png));
        // A 16 MiB size limit and 1 GiB of free memory keep both size checks out of the way.
        Decoder decoder = new Decoder(16 << 20, 1 << 30, pages).decodeAll();
        // Statuses map one to one, except that UnknownOrNotApplicable with no data becomes
        // UnknownFailureAtDownloadTime.
        BitmapLoadStatus[] expected = {BitmapLoadStatus.IoExceptionAtDownloadTime, BitmapLoadStatus.OfflineMode,
            BitmapLoadStatus.StripException, BitmapLoadStatus.UnknownFailureAtDownloadTime};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], decoder.getCachedBitmap(at(i, 0)).status);
        CachedBitmap decoded = decoder.getCachedBitmap(at(4, 0));
        assertEquals(240, decoded.bitmap.getWidth());
        // The size is width times height times 4 bytes per ARGB pixel: 240 x 320 x 4 = 307200.
        assertEquals(240 * 320 * 4, decoded.sizeInBytes);

        Map<PagePosition, CachedBytes> one = new HashMap<>();
        one.put(at(0, 0), bytes(ByteArrayLoadStatus.UnknownOrNotApplicable, png));
        // 307200 bytes exceed the 1000-byte limit, so the page is kept with status TooBigForCache.
        assertEquals(BitmapLoadStatus.TooBigForCache, new Decoder(1000, 1 << 30, one).decodeAll().getCachedBitmap(at(0, 0)).status);
        // too big for the free memory: not kept, so it is tried again with the next batch
        assertNull(new Decoder(16 << 20, 1000, one).decodeAll().getCachedBitmap(at(0, 0)));
    }

    @Test
    public void adjustBitmapScalesDownToTheMaximumSide() {
        // Receives the scale factor that adjustBitmap applied.
        AtomicValue<Float> scaling = new AtomicValue<>(0f);
        Bitmap wide = ComicActivity.adjustBitmap(Bitmap.createBitmap(4096, 1024, Bitmap.Config.ARGB_8888), scaling);
        // 4096x1024 halves to 2048x512, so the long side becomes 2048 and the scaling is 0.5.
        assertEquals("2048x512 0.5", wide.getWidth() + "x" + wide.getHeight() + " " + scaling.get());
        Bitmap small = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A bitmap already within the limit comes back as the same object, with scaling 1.
        assertSame(small, ComicActivity.adjustBitmap(small, scaling));
        assertEquals(1f, scaling.get(), 0f);
        scaling.set(0f);
        // A null input gives null but still sets the scaling to 1; resetting it to 0 beforehand
        // shows this.
        assertNull(ComicActivity.adjustBitmap(null, scaling));
        assertEquals(1f, scaling.get(), 0f);
    }
}
