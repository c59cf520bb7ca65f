/*
 * Turns a deep-link URL path into a flat map of string keys describing what to open, such as
 * argument, customer, title, catalog, date, article, page and goto. parseDeepLink matches the
 * leading segment. For /titles/ links it splits out customer and title, then passes any part after
 * a publication, date or latest segment to parseStandardDeepLinkPart, which adds article or page
 * entries to the same map. A path matching no known prefix yields an empty map.
 */
package com.velrotor.reader.parsers

import java.net.URLDecoder
import java.util.HashMap

fun parseDeepLink(path: String): Map<String, String> {
    val result : HashMap<String, String> = hashMapOf()

    when {

        // Go to latest publication:
        path.startsWith("/latest") -> {
            result.put("argument", "open")
        }

        // Links below /titles/:
        path.startsWith("/titles/") -> {

            // Get first path segment after /titles/:
            val segment1 = path.removePrefix("/titles/")
            // For /titles/acme/mag/latest, customer is acme and title is acme/mag. With no second
            // segment, as in /titles/acme, segment2content is empty and title becomes acme/.
            val segment1content = segment1.substringBefore("/")
            result.put("customer", segment1content)

            // Get second path segment after /titles/{customer}/:
            val segment2 = segment1.removePrefix(segment1content).removePrefix("/")
            val segment2content = segment2.substringBefore("/")
            result.put("title", "$segment1content/$segment2content")

            // Process rest of path:
            val path2 = segment1.removePrefix("$segment1content/$segment2content")

            // path2 is what follows customer/title and keeps its leading slash, e.g.
            // /latest/page/3; an empty path2 falls to the show case.
            when {

                path2.startsWith("/publications/") -> {
                    // An empty publication id, as in /publications/, adds no argument, leaving
                    // only customer and title.
                    val publication = path2.slice("/publications/".count() until path2.count())
                    if (publication.count() > 0) {
                        result.put("argument", "open")
                        // Limit 2 keeps later slashes in the second part, so 42/page/5 gives
                        // catalog 42 and hands page/5 to the part parser.
                        val publicationParts = publication.split('/', limit = 2)
                        if (publicationParts.isNotEmpty()) {
                            result.put("catalog", publicationParts[0])
                        }
                        if (publicationParts.count() > 1) {
                            parseStandardDeepLinkPart(publicationParts[1], result)
                        }
                    }
                }

                path2.startsWith("/dates/") -> {
                    // Same handling as publications, except the first part is stored under date.
                    val publication = path2.slice("/dates/".count() until path2.count())
                    if (publication.count() > 0) {
                        result.put("argument", "open")
                        val publicationParts = publication.split('/', limit = 2)
                        if (publicationParts.isNotEmpty()) {
                            result.put("date", publicationParts[0])
                        }
                        if (publicationParts.count() > 1) {
                            parseStandardDeepLinkPart(publicationParts[1], result)
                        }
                    }
                }

                path2.startsWith("/latest") -> {
                    result.put("argument", "open")
                    // /latest, /latest/ and /latest/articles/7 all open; only a non-empty
                    // remainder is parsed further.
                    val path3 = path2.removePrefix("/latest").removePrefix("/")
                    if (path3.count() > 0) {
                        parseStandardDeepLinkPart(path3, result)
                    }
                }

                path2.startsWith("/search") -> {
                    // Only activate app, assume search view:
                    result.put("argument", "search")
                }

                else -> {
                    // Only activate app:
                    result.put("argument", "show")
                }

            }
        }

        // Control-segment:
        path.startsWith("/control") -> {
            result.put("argument", "control")
            // Every /control path sets argument control, but only /goto/ adds a target.
            val control = path.slice("/control".count() until path.count())

            when {
                control.startsWith("/goto/") -> {
                    val subpath = control.slice("/goto/".count() until control.count())
                    // Decoding as UTF-8 turns a%2Fb into a/b; a malformed escape makes URLDecoder
                    // throw IllegalArgumentException, which propagates to the caller.
                    val subpath2 = URLDecoder.decode(subpath, "UTF-8")
                    result.put("goto", subpath2)
                }
            }
        }

        // Search-segment:
        path.startsWith("/search") -> {
            result.put("argument", "search")
        }

    }

    return result

}

private fun parseStandardDeepLinkPart(arg: String, result: HashMap<String, String>) {
    // articles/a/b stores article a/b, and bare articles stores an empty article. Bare page stores
    // nothing, and any other first segment is ignored.
    val argParts = arg.split('/', limit = 2)

    when {

        // "articles" indicates an article:
        argParts[0] == "articles" -> {
            if (argParts.count() > 1) {
                result.put("article", argParts[1])
            }
            else {
                result.put("article", "")
            }
        }

        // "page" indicates pagenumber:
        argParts[0] == "page" -> {
            if (argParts.count() > 1) {
                result.put("page", argParts[1])
            }
        }

    }
}
