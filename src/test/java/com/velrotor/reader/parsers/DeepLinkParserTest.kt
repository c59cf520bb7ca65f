/*
 * Checks parseDeepLink, which turns a URL path into a map of string arguments; a path it does not
 * know gives an empty map.
 */
package com.velrotor.reader.parsers

import org.junit.Assert.assertEquals
import org.junit.Test

class DeepLinkParserTest {

    @Test
    fun pathsGiveTheirArguments() {
        // Any path under /latest opens, /search ignores its query, and /control adds goto only
        // when goto/<target> follows; the target is percent-decoded, so settings%2Fprivacy%20page
        // becomes "settings/privacy page".
        assertEquals(mapOf("argument" to "open"), parseDeepLink("/latest/anything"))
        assertEquals(mapOf("argument" to "search"), parseDeepLink("/search?q=x"))
        assertEquals(mapOf("argument" to "control", "goto" to "settings/privacy page"), parseDeepLink("/control/goto/settings%2Fprivacy%20page"))
        assertEquals(mapOf("argument" to "control"), parseDeepLink("/control/other"))
        assertEquals(emptyMap<String, String>(), parseDeepLink("/unknown"))
    }

    @Test
    fun titlesPathsOpenPublicationsDatesAndLatest() {
        // Every /titles/<customer>/<name> path carries customer and a title of "customer/name". A
        // publication id adds catalog, and a page or articles tail adds page or article: "article"
        // keeps the rest of the path, such as "a/b", or "" if nothing follows, while "page" with
        // no number is dropped. An empty publications tail adds no argument, and a bare title
        // gives show.
        val title = mapOf("customer" to "cust", "title" to "cust/paper")
        assertEquals(title + mapOf("argument" to "open", "catalog" to "12", "page" to "3"), parseDeepLink("/titles/cust/paper/publications/12/page/3"))
        assertEquals(title + mapOf("argument" to "open", "catalog" to "12", "article" to "a/b"), parseDeepLink("/titles/cust/paper/publications/12/articles/a/b"))
        assertEquals(title + mapOf("argument" to "open", "catalog" to "12", "article" to ""), parseDeepLink("/titles/cust/paper/publications/12/articles"))
        assertEquals(title + mapOf("argument" to "open", "catalog" to "12"), parseDeepLink("/titles/cust/paper/publications/12/page"))
        assertEquals(title, parseDeepLink("/titles/cust/paper/publications/"))
        assertEquals(title + mapOf("argument" to "open", "date" to "2024-05-01"), parseDeepLink("/titles/cust/paper/dates/2024-05-01"))
        assertEquals(title + mapOf("argument" to "open", "page" to "2"), parseDeepLink("/titles/cust/paper/latest/page/2"))
        assertEquals(title + mapOf("argument" to "open"), parseDeepLink("/titles/cust/paper/latest/"))
        assertEquals(title + mapOf("argument" to "search"), parseDeepLink("/titles/cust/paper/search"))
        assertEquals(title + mapOf("argument" to "show"), parseDeepLink("/titles/cust/paper"))
    }
}
