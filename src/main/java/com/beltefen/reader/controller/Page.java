/*
 * Describes one book page: its numeric id, a source id string, the letter it is indexed under and
 * an image file attached after construction.
 */
package com.beltefen.reader.controller;

import com.beltefen.reader.controller.backend.Letter;

import java.io.File;

public class Page implements Comparable<Page> {

    private int pageId;
    private String sourceId;
    private Letter endingLetter;
    /**
     * Not set by the constructor, so it stays null until setImgFile is called.
     */
    private File imgFile;

    public Page(int pageNr, String sourceId, Letter eLe) {
        this.pageId = pageNr;
        this.sourceId = sourceId;
        this.endingLetter = eLe;
    }

    public void setPageId(int pageNr) {
        this.pageId = pageNr;
    }

    public int getPageId() {
        return pageId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Orders pages by ascending page id.
     */
    @Override
    public int compareTo(Page another) {
        // Subtracts the ids, so page 5 against page 12 gives -7 and page 5 sorts first.
        // Book.setPages relies on this ordering.
        return pageId - another.pageId;
    }

    public void setImgFile(File imgFile) {
        this.imgFile = imgFile;

    }

    public File getImgFile() {
        return imgFile;

    }

    public void setEndingLetter(Letter endingLetter) {
        this.endingLetter = endingLetter;

    }

    public Letter getEndingLetter() {
        return (endingLetter);
    }

}
