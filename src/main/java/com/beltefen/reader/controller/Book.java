/*
 * Holds one book's metadata and its page list, kept sorted by page id, and tracks a current page
 * that forward and backward turning move through. Page positions are found with indexOf. Page does
 * not override equals, so this matches only the same Page instance held in the list.
 */
package com.beltefen.reader.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Book {

    private Page currentPage;
    private List<Page> pages = new ArrayList<Page>();
    private String resDir;
    private String title;
    private String contentSize;

    public Book(String title, String resDirectory, String contSize) {

        this.resDir = resDirectory;
        this.title = title;
        setContentSize( contSize);

    }

    public List<Page> getPages() {
        return pages;
    }

    /**
     * At the last index this returns null and the current page stays as it is. A current page
     * missing from the list gives index -1, so the step lands on index 0.
     */
    public Page turnPageForward() {
        Page currentPage = getCurrentPage();
        if (currentPage == null)
            return null;

        int pageId = pages.indexOf(currentPage);
        if (pageId >= (pages.size() - 1))
            return null;

        pageId++;
        return (getPageAt(pageId));

    }

    public Page turnPageBackward() {
        Page currentPage = getCurrentPage();
        if (currentPage == null)
            return null;

        int pageId = pages.indexOf(currentPage);
        if (pageId < 1)
            return null;

        pageId--;
        return (getPageAt(pageId));

    }

    public void setPages(List<Page> pagesLoaded) {
        this.pages = pagesLoaded;
        // Sorts the caller's list in place and keeps that same list, so later changes the caller
        // makes to it show in the book.
        Collections.sort(pages);

    }

    public void setCurrentPage(Page currentPage) {
        this.currentPage = currentPage;

    }

    /**
     * With no current page yet, getPageAt(0) stores the first page as a side effect. An empty list
     * leaves it null.
     */
    public Page getCurrentPage() {
        if (this.currentPage == null) {
            getPageAt(0);
        }

        return (currentPage);
    }

    private Page getPageAt(int i) {
        if (pages == null || pages.size() == 0)
            return (null);

        this.currentPage = pages.get(i);
        return (currentPage);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getResDir() {
        return resDir;
    }

    public void setResDir(String resDirectory) {
        this.resDir = resDirectory;
    }

    public String getContentSize() {
        return contentSize;
    }

    public void setContentSize(String contentSize) {
        this.contentSize = contentSize;
    }

    public boolean hasNextPage(Page current) {
        int id = pages.indexOf(current);
        return (id < (pages.size() - 1));
    }

    public boolean hasPreviousPage(Page current) {
        int id = pages.indexOf(current);
        return (id > 0);
    }

}
