/*
 * Coordinates the reader. On first use it loads the book through HafizBookLoader, opens the
 * settings store under the book's resource directory and restores bookmarked page ids from it.
 * Page navigation and selection calls pass through to the current Book. Each bookmark toggle
 * updates the id list, shows a toast through the Gui and writes the list back to the settings
 * store at once.
 */
package com.beltefen.reader.controller;

import com.beltefen.hafiz.Gui;
import com.beltefen.reader.controller.backend.BookLoader;
import com.beltefen.reader.controller.backend.HafizBookLoader;
import com.beltefen.reader.controller.backend.Letter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Controller {

    private Config config;
    private static Controller instance;
    private BookLoader bookLoader;

    private static final String DB_KEY_BOOKMARKS = "bookmarks";

    private Book currentBook;

    private List<Integer> bookmarkedPagesId = new ArrayList<Integer>();
    private Gui gui;

    /**
     * Only the first call builds and initialises the instance. Every call, including that one,
     * replaces the Gui used for toasts and errors.
     */
    public static Controller getInstance(Gui mGui) {
        if (instance == null) {
            instance = new Controller();
            instance.init(mGui);
        }

        instance.setGui(mGui);
        return (instance);
    }

    public void setGui(Gui gui) {
        this.gui = gui;

    }

    public List<Page> loadBookmarks(Book book) throws FileNotFoundException,
            IOException {
        List<Page> bookmarks = new ArrayList<Page>();

        return (bookmarks);

    }

    public Page getCurrentPage() {
        return (currentBook.getCurrentPage());
    }

    public void setCurrentPage(Page page) {
        currentBook.setCurrentPage(page);
    }

    public void setPages(List<Page> ps) {
        currentBook.setPages(ps);
    }

    public Page turnPageBackward() {
        return (currentBook.turnPageBackward());

    }

    public Page turnPageForward() {
        return (currentBook.turnPageForward());
    }

    private void loadBook() {
        setCurrentBook(bookLoader.loadBook());

    }

    /**
     * The book must load before Config is fetched, because the settings directory comes from the
     * book's resource directory.
     */
    private void init(Gui gui) {
        setGui(gui);
        bookLoader = new HafizBookLoader();
        loadBook();

        this.config = Config.getInstance(Gui.getApplicationDir(getCurrentBook().getResDir()));
        try {
            config.load();
        } catch (Exception e) {
        }


        initBookmarks();

    }

    /**
     * Parses the stored comma-separated ids, for example "3,17,x" gives [3, 17]. Tokens that are
     * not integers are skipped.
     */
    private void initBookmarks() {

        String vals = config.getValue(DB_KEY_BOOKMARKS);
        if (vals != null) {
            StringTokenizer toks = new StringTokenizer(vals, ",");
            while (toks.hasMoreTokens()) {
                String ids = toks.nextToken();
                try {
                    int id = Integer.parseInt(ids);
                    this.bookmarkedPagesId.add(id);
                } catch (NumberFormatException e) {
                }
            }
        }

    }

    public void setCurrentBook(Book bk) {
        currentBook = bk;

    }

    public Book getCurrentBook() {
        return currentBook;
    }

    public List<Page> getPagesAt(Letter letter) {
        List<Page> pages = currentBook.getPages();
        // Letter id 0 means no filter, and the book's own list is returned. Otherwise matching
        // uses Letter's inherited equals, so only the same Letter instance the loader gave the
        // pages counts.
        if (letter.getId() != 0) {
            List<Page> res = new ArrayList<Page>();
            for (Page page : pages) {
                if (page.getEndingLetter().equals(letter)) {
                    res.add(page);
                }

            }
            return (res);
        }

        return (pages);

    }

    public List<Page> getBookmarkedPages() {
        List<Page> pages = currentBook.getPages();
        List<Page> res = new ArrayList<Page>();
        // Results follow book order, not the order in which pages were bookmarked.
        for (Page page : pages) {
            if (bookmarkedPagesId.contains(page.getPageId())) {
                res.add(page);
            }

        }

        return (res);
    }

    public void switchBookmark(Page currentPage) {
        if (!bookmarkedPagesId.contains(currentPage.getPageId())) {
            bookmarkedPagesId.add(currentPage.getPageId());
            gui.showInfoToast("Bookmark added");
        } else {
            // The Integer cast picks remove(Object), which removes the id value rather than the
            // element at that index.
            bookmarkedPagesId.remove((Integer) currentPage.getPageId());
            gui.showInfoToast("Bookmark removed");
        }

        saveBookmarks();

    }

    private void saveBookmarks() {
        // Joins ids with commas, so [3, 17] becomes "3,17". An empty list stores an empty string,
        // which initBookmarks reads back as no bookmarks.
        String val = "";
        for (Integer id : bookmarkedPagesId) {
            if (val.equals("")) {
                val = id + "";
            } else {
                val += "," + id;
            }

        }

        config.put(DB_KEY_BOOKMARKS, val);
        try {
            config.save();
        } catch (IOException e) {
            gui.showError("Unable to save your bookmarks");
        }

    }

    public boolean isBookmarked(final Page currentPage) {
        return (bookmarkedPagesId.contains(currentPage.getPageId()));
    }

    public void setRandomPageAsCurrent(Book book) {
        List<Page> pages = book.getPages();
        if (pages.size() == 0) {
            gui.showError("This book doesn't have content for this function.");

        } else {
            // Math.random is in [0, 1), so the index runs from 0 to size - 1. For example, 0.5
            // with 484 pages gives 242.
            double rand = Math.random();
            int index = (int) (Math.floor(rand * pages.size()));
            if (index < pages.size()) {
                setCurrentPage(pages.get(index));
            }
        }

    }

    public void setBookLoader(BookLoader bookLoader) {
        this.bookLoader = bookLoader;

    }

    public BookLoader getBookLoader() {
        return (bookLoader);
    }

}
