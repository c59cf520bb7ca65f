package com.velrotor.reader.model.network

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.utils.ArticleDataHolder
import com.velrotor.reader.base.utils.Logging
import io.reactivex.Single

/**
 * Updates teasers, and if teasers are updated and the catalog exists, update the catalog content
 */
open class UpdateTeasersAndCatalogTask(
        private val provisional: ProvisionalKt.ProvisionalItem,
        private val teaserRepository: TeaserRepository
) {
    private val db by lazy { DatabaseHelper.getInstance() }

    /**
     * Returns a bitmask of what data was changed
     * 0x0 = no changes at all
     * 0x2 = teasers changed
     */
    fun updateTeasers(): Single<Int> {
        // The map lambda below sets the flag that is then returned.
        var bitmask = 0

        val customer = provisional.customer
        val catalogId = provisional.catalog

        // Only update teasers and possibly catalog if we already have a catalog:
        val currentTeaserVersion = db.getTeaserVersion(customer, catalogId)
        // A teaser version of 0 means no local catalog, so nothing is updated and the result is 0.
        if (currentTeaserVersion == 0) {
            return Single.just(0)
        }

        // Any new data at all?
        val newTeaserVersion = provisional.contentVersion ?: return Single.just(bitmask)
        // Example: stored version 5 and provisional 5 or lower returns 0 without any network call.
        if (newTeaserVersion <= currentTeaserVersion) {
            return Single.just(bitmask)
        }

        Logging.debug(this, "UpdateTeasersTask, catalog=$catalogId")

        // Only the sleep and the call that builds the Single are caught here; errors raised later
        // arrive through the Single itself.
        try {

            // Short delay before fetching the teasers:
            Thread.sleep(2000)

            // Download new teasers:
            val singleNewTeaserVersionNumber = teaserRepository.fetchTeasers(customer, catalogId, currentTeaserVersion)
            // The server may return a version no newer than the stored one, so the real number is
            // compared again.
            return singleNewTeaserVersionNumber.map { realNewTeaserVersionNumber ->

                if (realNewTeaserVersionNumber > currentTeaserVersion) {
                    // New teaser version has been downloaded, so update other stuff that change when teasers change
                    val catalog: Catalog? = db.getCatalog(customer, catalogId)
                    // Only a fully downloaded catalog is cleaned and downloaded again; otherwise
                    // just the flag is set.
                    if (catalog != null && catalog.getPartialContent() == AbstractCatalogData.PartialContent.Full) {

                        // Clean up blank pages, if the spread version changed:
                        if (provisional.spreadVersion > catalog.getSpreadVersion()) {
                            // Blank pages are removed only when the provisional spread version is
                            // newer than the catalog's.
                            removeBlankPages(catalog)
                        }

                        // Save changes to database and start the download:
                        storeAndDownload(catalog)
                    }
                    Logging.debug(this, "Teaser data updated from $currentTeaserVersion to $realNewTeaserVersionNumber")
                    // Bit 0x2 marks changed teasers, whether or not the catalog was stored.
                    bitmask = bitmask or 0x2
                } else {

                    // No new teasers have been downloaded
                    Logging.debug(this, "No new teasers, version=$currentTeaserVersion")

                }

                // Return change flag
                bitmask

            }

        } catch (e: Exception) {
            Logging.error(e, UpdateTeasersAndCatalogTask::class.java)
            return Single.error(e)
        }
    }

    private fun removeBlankPages(catalog: Catalog) {
        if (catalog.hasBlankPages() && catalog.removeBlankPages()) {
            Logging.debug(this, "Some blank pages removed")
        }
    }

    /**
     * Stores the catalog in the database and starts its download.
     */
    private fun storeAndDownload(catalog: Catalog) {
        // Save, then download, then clear cached article data, so nothing stale is read.
        DatabaseHelper.getInstance().saveCatalog(catalog)
        DownloadManager().downloadCatalog(catalog)
        ArticleDataHolder.getInstance().clear()
    }

}
