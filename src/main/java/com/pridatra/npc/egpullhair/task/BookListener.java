/*
 * Callback for the book tasks. onBookList receives BookListTask's chapter list, and onBookDetail
 * receives the BookDetail built by the detail, chapter and recommend tasks.
 */
package com.pridatra.npc.egpullhair.task;

import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.model.BookDetail;

import java.util.List;

public interface BookListener {
    void onBookList(List<BookChapter> list);

    void onBookDetail(BookDetail detail);
}
