/*
 * Decodes a module configuration JSON object into the concrete ModuleItemConfiguration subclass
 * picked by its "type" field. fromJson reads the whole value into Moshi's untyped tree form and
 * resolves the type string through VLModuleTypes. It then hands the same map to a second, plain
 * Moshi instance for the matching class. Custom modules keep the raw map instead, and input that
 * is not an object or has no type becomes an empty CustomModuleConfiguration rather than an error.
 * The annotated methods let an instance be added to a Moshi builder as the adapter for
 * ModuleItemConfiguration.
 */
package com.velrotor.reader.base.model.parser

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.velrotor.reader.base.model.json.configuration.CustomModuleConfiguration
import com.velrotor.reader.base.model.json.modules.AppSwitchModuleConfiguration
import com.velrotor.reader.base.model.json.modules.ArchiveModuleConfiguration
import com.velrotor.reader.base.model.json.modules.ArchiveTeaserModuleConfiguration
import com.velrotor.reader.base.model.json.modules.ArticleTeaserModuleConfiguration
import com.velrotor.reader.base.model.json.modules.BookmarksModuleConfiguration
import com.velrotor.reader.base.model.json.modules.DFPModuleConfiguration
import com.velrotor.reader.base.model.json.modules.DemoModuleConfiguration
import com.velrotor.reader.base.model.json.modules.LiveFeedModuleConfiguration
import com.velrotor.reader.base.model.json.modules.MobileEditionModuleConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.model.json.modules.MyDownloadsItemConfiguration
import com.velrotor.reader.base.model.json.modules.NewestIssueModuleConfiguration
import com.velrotor.reader.base.model.json.modules.PodcastModuleConfiguration
import com.velrotor.reader.base.model.json.modules.PublicationModuleConfiguration
import com.velrotor.reader.base.model.json.modules.SearchModuleConfiguration
import com.velrotor.reader.base.model.json.modules.SectionModuleConfiguration
import com.velrotor.reader.base.model.json.modules.SpacerModuleConfiguration
import com.velrotor.reader.base.model.json.modules.WebviewModuleConfiguration
import com.velrotor.reader.base.model.json.modules.YoutubeModuleConfiguration
import com.velrotor.reader.base.modules.types.VLModuleTypes

class ModuleConfigurationParser{

    /**
     * Used only to decode the concrete classes. Nothing is added to it, so this parser is not
     * among its adapters.
     */
    private val moshi: Moshi

    init {
        moshi = Moshi.Builder()
                .build()
    }

    /**
     * Moshi writes the returned String as one JSON string holding the configuration's toString().
     */
    @ToJson
    fun toJson(moduleConfiguration: ModuleItemConfiguration) : String {
        return moduleConfiguration.toString()
    }

    /**
     * readJsonValue consumes the entire current value, so the reader ends up past it on every
     * branch. Objects arrive as a Map and numbers as Double. A JSON array, string or number yields
     * an empty CustomModuleConfiguration.
     */
    @FromJson
    fun fromJson(moduleJson: JsonReader) : ModuleItemConfiguration = when(val moduleConfig = moduleJson.readJsonValue()) {
        is Map<*, *> -> {
            // An object without a type key falls to the empty CustomModuleConfiguration below,
            // dropping its other keys. For example, {"title":"x"} yields an empty map.
            when {
                // Only the key's presence is checked. The value must be a JSON string, because a
                // number, null or object fails the as String cast with an exception.
                moduleConfig.containsKey("type") -> {
                    val moduleType = VLModuleTypes.mapStringToModuleType(moduleConfig["type"] as String)
                    // This when is an expression without else, so it must list every value
                    // mapStringToModuleType can return. Each class is decoded from the full map,
                    // type entry included. The !! turns a null result into an exception rather
                    // than returning null.
                    when(moduleType) {
                        VLModuleTypes.VLNewestIssue -> moshi.adapter(NewestIssueModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLBookmarks -> moshi.adapter(BookmarksModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLSection -> moshi.adapter(SectionModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLPublication -> moshi.adapter(PublicationModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLLiveFeed -> moshi.adapter(LiveFeedModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLNarratedArticle -> throw NotImplementedError()
                        VLModuleTypes.VLPodcast -> moshi.adapter(PodcastModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLArchive -> moshi.adapter(ArchiveModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLArchiveTeaser -> moshi.adapter(ArchiveTeaserModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLArticleTeaser -> moshi.adapter(ArticleTeaserModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLPublications -> throw NotImplementedError()
                        VLModuleTypes.VLDFP -> moshi.adapter(DFPModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLWebView -> moshi.adapter(WebviewModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLYoutube -> moshi.adapter(YoutubeModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLSearch -> moshi.adapter(SearchModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLMyDownloads -> moshi.adapter(MyDownloadsItemConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLSpacer -> moshi.adapter(SpacerModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLMobileEdition -> moshi.adapter(MobileEditionModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLAppSwitch -> moshi.adapter(AppSwitchModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        VLModuleTypes.VLDemo -> moshi.adapter(DemoModuleConfiguration::class.java).fromJsonValue(moduleConfig)!!
                        // Custom modules are not decoded into a class. The full map is kept, type
                        // entry included, and the type string is also copied onto the type
                        // property.
                        VLModuleTypes.CustomModule -> {
                            val customModuleConfig = CustomModuleConfiguration(moduleConfig as Map<String, Any>)
                            customModuleConfig.type = moduleConfig["type"] as String
                            customModuleConfig
                        }
                    }

                }
                else -> CustomModuleConfiguration(mapOf())
            }
        }
        else -> CustomModuleConfiguration(mapOf())
    }
}
