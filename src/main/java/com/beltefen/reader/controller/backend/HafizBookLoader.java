/*
 * Builds one fixed book of 484 pages numbered from 1, giving each a three-digit source id and the
 * letter its page range falls under. loadBook first rebuilds the 33-entry letter list. It then
 * creates pages whose letters are looked up by position in that list, and finally hands the pages
 * to Book, which sorts them by id.
 */
package com.beltefen.reader.controller.backend;

import com.beltefen.hafiz.R;
import com.beltefen.reader.controller.Book;
import com.beltefen.reader.controller.Page;

import java.util.ArrayList;
import java.util.List;

public class HafizBookLoader implements BookLoader {

    private List<Letter> letters;

    public Book loadBook() {
        // Must run before getLetterAtPage, which reads the letters list. Each call makes fresh
        // Letter objects, so pages from an earlier book will not match this book's letters under
        // identity comparison.
        initLetters();
        Book book = new Book("Divan Hafiz saheb", "b6", "9MB");
        List<Page> pages = new ArrayList<Page>(484);

        for (int i = 1; i <= 484; i++) {
            String sourceId = getSourceId(i);
            pages.add(new Page(i, sourceId, getLetterAtPage(i)));
        }
        book.setPages(pages);

        return (book);
    }

    private String getSourceId(int i) {
        // Pads to three digits: 7 gives "007", 42 gives "042" and 123 stays "123".
        return (i < 10 ? "00" + i : (i < 100 ? "0" + i : i + ""));
    }

    private void initLetters() {
        // Letters are added with ids 0 to 32 in order, so each list index equals that letter's id,
        // which getLetterAtPage depends on. Id 0 uses letter_all, and Controller.getPagesAt treats
        // that id as showing all pages.
        this.setLetters(new ArrayList<Letter>());
        getLetters().add(new Letter(0, R.drawable.letter_all));
        getLetters().add(new Letter(1, R.drawable.letter_alf));
        getLetters().add(new Letter(2, R.drawable.letter_be));
        getLetters().add(new Letter(3, R.drawable.letter_pe));
        getLetters().add(new Letter(4, R.drawable.letter_te));
        getLetters().add(new Letter(5, R.drawable.letter_se));
        getLetters().add(new Letter(6, R.drawable.letter_jim));
        getLetters().add(new Letter(7, R.drawable.letter_ch));
        getLetters().add(new Letter(8, R.drawable.letter_he));
        getLetters().add(new Letter(9, R.drawable.letter_khe));
        getLetters().add(new Letter(10, R.drawable.letter_dal));
        getLetters().add(new Letter(11, R.drawable.letter_zal));
        getLetters().add(new Letter(12, R.drawable.letter_re));
        getLetters().add(new Letter(13, R.drawable.letter_ze));
        getLetters().add(new Letter(14, R.drawable.letter_zhe));
        getLetters().add(new Letter(15, R.drawable.letter_sin));
        getLetters().add(new Letter(16, R.drawable.letter_shin));
        getLetters().add(new Letter(17, R.drawable.letter_swat));
        getLetters().add(new Letter(18, R.drawable.letter_zwat));
        getLetters().add(new Letter(19, R.drawable.letter_toi));
        getLetters().add(new Letter(20, R.drawable.letter_zoi));
        getLetters().add(new Letter(21, R.drawable.letter_hain));
        getLetters().add(new Letter(22, R.drawable.letter_ghain));
        getLetters().add(new Letter(23, R.drawable.letter_fe));
        getLetters().add(new Letter(24, R.drawable.letter_qaf));
        getLetters().add(new Letter(25, R.drawable.letter_kaf));
        getLetters().add(new Letter(26, R.drawable.letter_gaf));
        getLetters().add(new Letter(27, R.drawable.letter_lam));
        getLetters().add(new Letter(28, R.drawable.letter_mim));
        getLetters().add(new Letter(29, R.drawable.letter_non));
        getLetters().add(new Letter(30, R.drawable.letter_wo));
        getLetters().add(new Letter(31, R.drawable.letter_hee));
        getLetters().add(new Letter(32, R.drawable.letter_ya));

    }

    private Letter getLetterAtPage(int id) {

        // Checks contiguous, non-overlapping page ranges in ascending order and returns the letter
        // at the listed index. For example, page 94 gives index 9, and page 300 falls in 300 to
        // 371, giving index 28. Some indexes are never used, so those letters have no pages, and
        // an id outside 1 to 484 yields null.
        return (1 <= id && id <= 12 ? letters.get(1) : (13 <= id && id <= 14 ? letters.get(2) : (15 <= id
                && id <= 93 ? letters.get(4) : (94 == id ? letters.get(9) : (95 <= id
                && id <= 237 ? letters.get(10) : (238 <= id && id <= 250 ? letters.get(12) : (251 <= id
                && id <= 258 ? letters.get(13) : (259 <= id && id <= 264 ? letters
                .get(15) : (265 <= id && id <= 284 ? letters.get(16) : (285 <= id
                && id <= 287 ? letters.get(21) : (288 == id ? letters.get(23) : (289 <= id
                && id <= 290 ? letters.get(24) : (291 <= id
                && id <= 293 ? letters.get(25) : (294 <= id
                && id <= 299 ? letters.get(27) : (300 <= id
                && id <= 371 ? letters.get(28) : (372 <= id
                && id <= 393 ? letters.get(29) : (394 <= id
                && id <= 404 ? letters.get(30) : (405 <= id
                && id <= 415 ? letters.get(31) : (416 <= id
                && id <= 484 ? letters.get(32) : null)))))))))))))))))));

    }

    public void setLetters(List<Letter> letters) {
        this.letters = letters;

    }

    public List<Letter> getLetters() {
        return letters;
    }

}
