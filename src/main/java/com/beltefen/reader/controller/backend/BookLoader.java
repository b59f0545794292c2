/*
 * Supplies a fully paged Book and the letters used to group its pages.
 */
package com.beltefen.reader.controller.backend;

import com.beltefen.reader.controller.Book;

import java.util.List;

public interface BookLoader {

    public abstract Book loadBook();

    public abstract List<Letter> getLetters();

}
