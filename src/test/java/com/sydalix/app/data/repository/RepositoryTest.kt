/*
 * Exercises the repositories' query and status rules by writing rows through their public calls
 * and reading the results back at once, with no waiting between steps. Most tests begin from
 * storeManga, which stores three manga. The ids helper reduces results to sorted manga ids, so
 * checks don't depend on row order. The chapter, read-mark and download tests each build their own
 * rows.
 */
package com.sydalix.app.data.repository

import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.MangaModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the screens rest on, through the repositories over the app's own database. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    /**
     * Passed unchanged as the trailing argument to every repository call that takes one here.
     */
    private val noop = ChapterAlreadyReadRepository._noop

    /**
     * Three manga with two statuses and six distinct genres, Action shared by two of them; the
     * fixture for the filter, bookmark and download checks.
     */
    private fun storeManga() = MangaRepository.insertBulk(arrayOf(
        MangaModel(mangaId = "iron-tide", title = "Iron Tide", genre = "Action, Adventure, Fantasy", status = "Ongoing", hiddenNewChapter = "3"),
        MangaModel(mangaId = "paper-lantern-cafe", title = "Paper Lantern Cafe", genre = "Comedy, Slice of Life", status = "Completed", hiddenNewChapter = "2"),
        MangaModel(mangaId = "seventh-orbit", title = "Seventh Orbit", genre = "Action, Sci-Fi", status = "Ongoing", hiddenNewChapter = "2")
    ), {}, noop)

    /**
     * Sorting makes the asserted lists independent of the order the repository returns rows in.
     */
    private fun ids(list: List<MangaModel>) = list.map { it.mangaId }.sortedBy { it }

    @Test
    fun mangaFiltersAndLists() {
        storeManga()
        storeManga() // insertBulk replaces, it does not add
        // Still three rows after storing the same ids twice.
        assertEquals(3L, MangaRepository.getCount(noop))
        // Only the keys given are put in the map, so each check sets just the filters it tests.
        fun filter(vararg pairs: Pair<String, String>) = ids(MangaRepository.getAll(hashMapOf(*pairs), noop))
        // A blank query with "-- ALL --" for genre and status matches every stored manga.
        assertEquals(listOf("iron-tide", "paper-lantern-cafe", "seventh-orbit"),
            filter("filterQuery" to " ", "filterGenre" to "-- ALL --", "filterStatus" to "-- ALL --"))
        // The lower-case query finds the capitalised title "Paper Lantern Cafe" by a part of it.
        assertEquals(listOf("paper-lantern-cafe"), filter("filterQuery" to "lantern"))
        // Matches manga whose comma-separated genre list contains Action, so two of them.
        assertEquals(listOf("iron-tide", "seventh-orbit"), filter("filterGenre" to "Action"))
        assertEquals(listOf("paper-lantern-cafe"), filter("filterStatus" to "Completed"))
        // Filters combine: the only Comedy manga is Completed, so asking for Ongoing as well
        // leaves nothing.
        assertEquals(listOf<String>(), filter("filterGenre" to "Comedy", "filterStatus" to "Ongoing"))

        // The genre lists are split, Action counted once though it appears twice, sorted, with "--
        // ALL --" first.
        assertEquals(listOf("-- ALL --", "Action", "Adventure", "Comedy", "Fantasy", "Sci-Fi", "Slice of Life"),
            MangaRepository.getAllMangaGenre(noop).toList())
        assertEquals(setOf("-- ALL --", "Ongoing", "Completed"), MangaRepository.getAllMangaStatus(noop).toSet())
        // The set check ignores order; the size of 3 shows Ongoing, held by two manga, is listed
        // once.
        assertEquals(3, MangaRepository.getAllMangaStatus(noop).size)
    }

    @Test
    fun bookmarkToggleAndReadStatus() {
        storeManga()
        val flags = mutableListOf<Int>()
        BookmarkRepository.toggleData("iron-tide", { flags.add(it) })
        BookmarkRepository.toggleData("paper-lantern-cafe", { flags.add(it) })
        BookmarkRepository.toggleData("seventh-orbit", { flags.add(it) })
        BookmarkRepository.toggleData("seventh-orbit", { flags.add(it) })
        // The callback gets 1 for the three toggles that add and 2 for the fourth, which removes
        // seventh-orbit again.
        assertEquals(listOf(1, 1, 1, 2), flags)
        assertFalse(BookmarkRepository.isAlreadyBookmarked("seventh-orbit"))
        assertEquals(2L, BookmarkRepository.getCount())

        // Chapter "3" is iron-tide's hiddenNewChapter value.
        ChapterAlreadyReadRepository.insert("iron-tide", "3")
        val bookmarks = BookmarkRepository.getAll().sortedBy { it.mangaId }
        assertEquals(listOf("iron-tide", "paper-lantern-cafe"), bookmarks.map { it.mangaId })
        // iron-tide, whose chapter "3" was read, is expected with readStatus 1;
        // paper-lantern-cafe, whose chapter "2" was not, with 2.
        assertEquals(listOf(1, 2), bookmarks.map { it.readStatus })
    }

    @Test
    fun chapterReadOnceAndUnread() {
        ChapterAlreadyReadRepository.insert("iron-tide", "1")
        ChapterAlreadyReadRepository.insert("iron-tide", "1")
        ChapterAlreadyReadRepository.insert("iron-tide", "2")
        // The repeated read mark for chapter "1" is not stored twice, so the count is 2.
        assertEquals(2L, ChapterAlreadyReadRepository.getCount("iron-tide"))
        ChapterAlreadyReadRepository.unread("iron-tide", "1")
        assertFalse(ChapterAlreadyReadRepository.isAlreadyRead("iron-tide", "1"))
        assertTrue(ChapterAlreadyReadRepository.isAlreadyRead("iron-tide", "2"))
        // Read marks are kept per manga: chapter "2" read in iron-tide says nothing of
        // paper-lantern-cafe.
        assertFalse(ChapterAlreadyReadRepository.isAlreadyRead("paper-lantern-cafe", "2"))
    }

    @Test
    fun chapterNeighboursWithinOneManga() {
        // Each chapter's id is its manga id and number, e.g. "iron-tide-3".
        fun chapters(mangaId: String, vararg numbers: String) =
            numbers.map { ChapterModel(id = "$mangaId-$it", mangaId = mangaId, chapterNumber = it) }.toTypedArray()
        ChapterRepository.insertBulk("iron-tide", chapters("iron-tide", "1", "2"), {})
        ChapterRepository.insertBulk("paper-lantern-cafe", chapters("paper-lantern-cafe", "1", "2"), {})
        // Stored again after the other manga's chapters, in the server's order.
        ChapterRepository.insertBulk("iron-tide", chapters("iron-tide", "3", "1", "2"), {})
        // Three, not five: storing iron-tide again replaced its earlier chapters.
        assertEquals(3L, ChapterRepository.getCount("iron-tide"))
        assertEquals(2L, ChapterRepository.getCount("paper-lantern-cafe"))

        // Neighbours follow the stored order 3, 1, 2, not the numbers, so chapter 3 has no
        // previous.
        val first = ChapterRepository.getByMangaIdAndChapter("iron-tide", "3")
        assertNull(first["previous"])
        assertEquals("iron-tide-1", first["next"]!!.id)
        val middle = ChapterRepository.getByMangaIdAndChapter("iron-tide", "1")
        assertEquals("iron-tide-3", middle["previous"]!!.id)
        assertEquals("iron-tide-2", middle["next"]!!.id)
        assertNull(ChapterRepository.getByMangaIdAndChapter("iron-tide", "2")["next"])
        // Neighbours stay within one manga even though iron-tide's rows were stored after
        // paper-lantern-cafe's.
        val other = ChapterRepository.getByMangaIdAndChapter("paper-lantern-cafe", "2")
        assertEquals("paper-lantern-cafe-1", other["previous"]!!.id)
        assertNull(other["next"])
    }

    @Test
    fun downloadStatusRules() {
        val r = ChapterDownloadRepository
        storeManga()
        fun panels(vararg urls: String) = urls.map { hashMapOf("id" to it.takeLast(1), "url" to it) }.toTypedArray()

        // The pending stack keeps one row per chapter.
        r.insertToPendingStack("seventh-orbit", "1", noop)
        r.insertToPendingStack("seventh-orbit", "1", noop)
        assertEquals(1L, r.getCount("seventh-orbit", noop))
        // A pending row is expected with status -1.
        assertEquals(-1, r.getOnePendingChapter(1, noop)!!.status)

        // Chapter 1: panels downloading, one downloaded with its file url, one failed, then retried.
        r.setStatusToDownloading("iron-tide", "1", panels("http://s/p1", "http://s/p2", "http://s/p3"), noop)
        assertTrue(r.isChapterDownloading("iron-tide", "1", noop))
        r.setStatusToDownloaded("iron-tide", "1", arrayOf(arrayOf("http://s/p1", "/files/p1")), noop)
        assertTrue(r.isPanelAlreadyDownloaded("iron-tide", "1", "1", noop))
        assertFalse(r.isPanelDownloading("iron-tide", "1", "http://s/p1", noop))
        r.setStatusToFailure("iron-tide", "1", arrayOf("http://s/p2"), noop)
        assertFalse(r.isChapterDownloading("iron-tide", "1", noop))
        // One failed panel beside a downloaded one does not make the chapter a failure.
        assertFalse(r.isChapterDownloadFailure("iron-tide", "1", noop))
        // Asked again with the server's urls: the downloaded panel is known by its id.
        r.setStatusToDownloading("iron-tide", "1", panels("http://s/p1", "http://s/p2", "http://s/p3"), noop)
        assertEquals(4L, r.getCount("iron-tide", "1", noop))
        assertEquals(2L, r.getCount("iron-tide", "1", 0, noop))
        // Panel p2, failed before, is downloading again after the second request.
        assertTrue(r.isPanelDownloading("iron-tide", "1", "http://s/p2", noop))

        // Chapter 2 fully downloaded, chapter 3 fully failed.
        r.setStatusToDownloading("iron-tide", "2", panels("http://s/p4"), noop)
        r.setStatusToDownloaded("iron-tide", "2", arrayOf(arrayOf("http://s/p4", "/files/p4")), noop)
        assertTrue(r.isChapterAlreadyDownloaded("iron-tide", "2", noop))
        // Chapter 1 still has panels not downloaded, so it is not counted as downloaded.
        assertFalse(r.isChapterAlreadyDownloaded("iron-tide", "1", noop))
        r.setStatusToDownloading("paper-lantern-cafe", "3", panels("http://s/p5"), noop)
        r.setStatusToFailure("paper-lantern-cafe", "3", arrayOf("http://s/p5"), noop)
        // Every panel of chapter 3 failed, so the chapter is a failure and not downloaded.
        assertTrue(r.isChapterDownloadFailure("paper-lantern-cafe", "3", noop))
        assertFalse(r.isChapterAlreadyDownloaded("paper-lantern-cafe", "3", noop))

        // Only manga with rows that are neither pending nor failed have downloads.
        assertEquals(listOf("iron-tide"), ids(r.getAll(noop)))
    }
}
