/*
 * Checks PageLoader's paging loop with a Loader that serves a fixed list of pages and records each
 * fetch as "page/cursor/modifiedSince". Fetching goes on while pages come back non-empty, the
 * handler accepts them and the page count is not passed. The cursor for each fetch after the first
 * comes from the page before it.
 */
package com.ixrovel.dev.android.moon.rest.sync;

import static org.junit.Assert.assertEquals;

import com.ixrovel.dev.android.moon.rest.paging.Page;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PageLoaderTest {

    @Test
    public void loadsPagesUpToThePageCountWithTheServersCursor() {
        Loader loader = new Loader(true, page(1, 2, 3), page(2, 2, 3), page(3, 1, 3), page(4, 1, 3));
        loader.load("2026-03-15T09:30:00+00:00");
        // Trace: the first fetch carries 1000, the value given to the constructor, and each later
        // fetch carries 2, the cursor that page() reports. Page 3 has pageCount 3, so page 4 is
        // never fetched.
        assertEquals(Arrays.asList("1/1000/2026-03-15T09:30:00+00:00", "2/2/2026-03-15T09:30:00+00:00",
                "3/2/2026-03-15T09:30:00+00:00"), loader.fetched);
        assertEquals(3, loader.handled);
    }

    @Test
    public void stopsAtAnEmptyOrMissingPageOrWhenTheHandlerDeclines() {
        // Page 2 has count 0, so it is fetched but not handed to onPage, and handled stays at 1.
        Loader empty = new Loader(true, page(1, 2, 3), page(2, 0, 3), page(3, 2, 3));
        empty.load(null);
        assertEquals(2, empty.fetched.size());
        assertEquals(1, empty.handled);

        Loader missing = new Loader(true, page(1, 2, 3), null, page(3, 2, 3));
        missing.load(null);
        assertEquals(2, missing.fetched.size());
        assertEquals(1, missing.handled);

        // onPage returns false for page 1, so page 2 is never fetched.
        Loader declined = new Loader(false, page(1, 2, 3), page(2, 2, 3));
        declined.load(null);
        assertEquals(1, declined.fetched.size());
    }

    private static Page<Void> page(final int page, final int count, final int pageCount) {
        return new Page<Void>() {
            @Override
            public int getCursor() {
                // Fixed at 2, so the fetch log shows that the cursor comes from the previous page.
                return 2;
            }

            @Override
            public int getCount() {
                return count;
            }

            @Override
            public int getPage() {
                return page;
            }

            @Override
            public int getPageCount() {
                return pageCount;
            }
        };
    }

    /** Serves the given pages in turn and records each fetch. */
    private static class Loader extends PageLoader<Page<Void>, String> {
        final List<Page<Void>> pages;
        final boolean accept;
        final List<String> fetched = new ArrayList<>();
        int handled;

        @SafeVarargs
        Loader(boolean accept, Page<Void>... pages) {
            super(1000);
            this.accept = accept;
            this.pages = Arrays.asList(pages);
        }

        @Override
        public Page<Void> fetchPage(int page, int cursor, String modifiedSince) {
            fetched.add(page + "/" + cursor + "/" + modifiedSince);
            // Pages are numbered from 1, so page n is element n - 1, and a null element stands for
            // a missing page.
            return pages.get(page - 1);
        }

        @Override
        public boolean onPage(Page<Void> page) {
            handled++;
            return accept;
        }

        @Override
        public void onError(Exception e) {
            // Any error the loader reports fails the test.
            throw new AssertionError(e);
        }
    }
}
