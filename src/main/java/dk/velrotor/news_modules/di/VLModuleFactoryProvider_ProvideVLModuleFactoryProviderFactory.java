/*
 * Implements Dagger's Factory for VLModuleFactory by delegating to the
 * provideVLModuleFactoryProvider method of a VLModuleFactoryProvider instance. The constructor or
 * create stores that instance plus sixteen module providers. get() passes the instance and all
 * sixteen providers, still unresolved, to the static provideVLModuleFactoryProvider, which calls
 * the instance method and rejects a null result. Because providers rather than modules are handed
 * over, the instance method decides which module objects are obtained and when. Nothing is cached,
 * so every get() call runs the instance method again.
 */
package dk.velrotor.news_modules.di;

import com.velrotor.reader.audio.universe.module.PodcastModule;
import com.velrotor.reader.base.modules.factory.VLModuleFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dk.velrotor.app_switch.AppSwitchModule;
import dk.velrotor.archive.ArchiveModule;
import dk.velrotor.archive_teaser.ArchiveTeaserModule;
import dk.velrotor.article_teaser.ArticleTeaserModule;
import dk.velrotor.demo.DemoModule;
import dk.velrotor.dfp.DFPModule;
import dk.velrotor.live_feed.LiveFeedModule;
import dk.velrotor.mobile_edition.MobileEditionModule;
import dk.velrotor.newest_issue.NewestIssueModule;
import dk.velrotor.publication.PublicationModule;
import dk.velrotor.search.SearchModule;
import dk.velrotor.section.SectionModule;
import dk.velrotor.spacer.SpacerModule;
import dk.velrotor.webview.WebviewModule;
import dk.velrotor.youtube.kiosk.YoutubeModule;

public final class VLModuleFactoryProvider_ProvideVLModuleFactoryProviderFactory implements Factory<VLModuleFactory> {
  /**
   * The object whose provideVLModuleFactoryProvider method builds each result. It is shared by
   * every get() call, so any state it keeps carries from one call to the next.
   */
  private final VLModuleFactoryProvider module;

  /**
   * First of sixteen provider fields, one per module type. Each is forwarded unchanged to the
   * module method, in the same order as declared here.
   */
  private final Provider<NewestIssueModule> newestIssueModuleProvider;

  private final Provider<SectionModule> sectionModuleProvider;

  private final Provider<PublicationModule> publicationModuleProvider;

  private final Provider<YoutubeModule> youtubeModuleProvider;

  private final Provider<ArchiveModule> archiveModuleProvider;

  private final Provider<LiveFeedModule> liveFeedModuleProvider;

  private final Provider<ArticleTeaserModule> articleTeaserModuleProvider;

  private final Provider<SearchModule> searchModuleProvider;

  private final Provider<ArchiveTeaserModule> archiveTeaserModuleProvider;

  private final Provider<SpacerModule> spacerModuleProvider;

  private final Provider<DFPModule> dfpModuleProvider;

  /**
   * The only module provider here whose type lies outside the dk.velrotor packages. It is still
   * forwarded like the others, in twelfth position.
   */
  private final Provider<PodcastModule> podcastModuleProvider;

  private final Provider<WebviewModule> webviewModuleProvider;

  private final Provider<MobileEditionModule> mobileEditionModuleProvider;

  private final Provider<AppSwitchModule> appSwitchModuleProvider;

  private final Provider<DemoModule> demoModuleProvider;

  /**
   * Stores every argument without null checks. A null module fails with a NullPointerException at
   * the first get(), and null providers are passed through to the module method as they are.
   */
  public VLModuleFactoryProvider_ProvideVLModuleFactoryProviderFactory(
      VLModuleFactoryProvider module, Provider<NewestIssueModule> newestIssueModuleProvider,
      Provider<SectionModule> sectionModuleProvider,
      Provider<PublicationModule> publicationModuleProvider,
      Provider<YoutubeModule> youtubeModuleProvider,
      Provider<ArchiveModule> archiveModuleProvider,
      Provider<LiveFeedModule> liveFeedModuleProvider,
      Provider<ArticleTeaserModule> articleTeaserModuleProvider,
      Provider<SearchModule> searchModuleProvider,
      Provider<ArchiveTeaserModule> archiveTeaserModuleProvider,
      Provider<SpacerModule> spacerModuleProvider, Provider<DFPModule> dfpModuleProvider,
      Provider<PodcastModule> podcastModuleProvider, Provider<WebviewModule> webviewModuleProvider,
      Provider<MobileEditionModule> mobileEditionModuleProvider,
      Provider<AppSwitchModule> appSwitchModuleProvider, Provider<DemoModule> demoModuleProvider) {
    this.module = module;
    this.newestIssueModuleProvider = newestIssueModuleProvider;
    this.sectionModuleProvider = sectionModuleProvider;
    this.publicationModuleProvider = publicationModuleProvider;
    this.youtubeModuleProvider = youtubeModuleProvider;
    this.archiveModuleProvider = archiveModuleProvider;
    this.liveFeedModuleProvider = liveFeedModuleProvider;
    this.articleTeaserModuleProvider = articleTeaserModuleProvider;
    this.searchModuleProvider = searchModuleProvider;
    this.archiveTeaserModuleProvider = archiveTeaserModuleProvider;
    this.spacerModuleProvider = spacerModuleProvider;
    this.dfpModuleProvider = dfpModuleProvider;
    this.podcastModuleProvider = podcastModuleProvider;
    this.webviewModuleProvider = webviewModuleProvider;
    this.mobileEditionModuleProvider = mobileEditionModuleProvider;
    this.appSwitchModuleProvider = appSwitchModuleProvider;
    this.demoModuleProvider = demoModuleProvider;
  }

  @Override
  public VLModuleFactory get() {
    return provideVLModuleFactoryProvider(module, newestIssueModuleProvider, sectionModuleProvider, publicationModuleProvider, youtubeModuleProvider, archiveModuleProvider, liveFeedModuleProvider, articleTeaserModuleProvider, searchModuleProvider, archiveTeaserModuleProvider, spacerModuleProvider, dfpModuleProvider, podcastModuleProvider, webviewModuleProvider, mobileEditionModuleProvider, appSwitchModuleProvider, demoModuleProvider);
  }

  /**
   * Same as the constructor. Each provider parameter has a different generic type, so passing two
   * of them in the wrong order fails to compile rather than mixing up modules.
   */
  public static VLModuleFactoryProvider_ProvideVLModuleFactoryProviderFactory create(
      VLModuleFactoryProvider module, Provider<NewestIssueModule> newestIssueModuleProvider,
      Provider<SectionModule> sectionModuleProvider,
      Provider<PublicationModule> publicationModuleProvider,
      Provider<YoutubeModule> youtubeModuleProvider,
      Provider<ArchiveModule> archiveModuleProvider,
      Provider<LiveFeedModule> liveFeedModuleProvider,
      Provider<ArticleTeaserModule> articleTeaserModuleProvider,
      Provider<SearchModule> searchModuleProvider,
      Provider<ArchiveTeaserModule> archiveTeaserModuleProvider,
      Provider<SpacerModule> spacerModuleProvider, Provider<DFPModule> dfpModuleProvider,
      Provider<PodcastModule> podcastModuleProvider, Provider<WebviewModule> webviewModuleProvider,
      Provider<MobileEditionModule> mobileEditionModuleProvider,
      Provider<AppSwitchModule> appSwitchModuleProvider, Provider<DemoModule> demoModuleProvider) {
    return new VLModuleFactoryProvider_ProvideVLModuleFactoryProviderFactory(module, newestIssueModuleProvider, sectionModuleProvider, publicationModuleProvider, youtubeModuleProvider, archiveModuleProvider, liveFeedModuleProvider, articleTeaserModuleProvider, searchModuleProvider, archiveTeaserModuleProvider, spacerModuleProvider, dfpModuleProvider, podcastModuleProvider, webviewModuleProvider, mobileEditionModuleProvider, appSwitchModuleProvider, demoModuleProvider);
  }

  /**
   * Takes javax.inject.Provider parameters. The dagger.internal.Provider fields are accepted in
   * get() because that call compiles, which means they are subtypes, so callers holding plain
   * javax providers can use this method too. The instance must be non-null, or the call inside
   * throws a NullPointerException.
   */
  public static VLModuleFactory provideVLModuleFactoryProvider(VLModuleFactoryProvider instance,
      javax.inject.Provider<NewestIssueModule> newestIssueModuleProvider,
      javax.inject.Provider<SectionModule> sectionModuleProvider,
      javax.inject.Provider<PublicationModule> publicationModuleProvider,
      javax.inject.Provider<YoutubeModule> youtubeModuleProvider,
      javax.inject.Provider<ArchiveModule> archiveModuleProvider,
      javax.inject.Provider<LiveFeedModule> liveFeedModuleProvider,
      javax.inject.Provider<ArticleTeaserModule> articleTeaserModuleProvider,
      javax.inject.Provider<SearchModule> searchModuleProvider,
      javax.inject.Provider<ArchiveTeaserModule> archiveTeaserModuleProvider,
      javax.inject.Provider<SpacerModule> spacerModuleProvider,
      javax.inject.Provider<DFPModule> dfpModuleProvider,
      javax.inject.Provider<PodcastModule> podcastModuleProvider,
      javax.inject.Provider<WebviewModule> webviewModuleProvider,
      javax.inject.Provider<MobileEditionModule> mobileEditionModuleProvider,
      javax.inject.Provider<AppSwitchModule> appSwitchModuleProvider,
      javax.inject.Provider<DemoModule> demoModuleProvider) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so get() never hands out a null VLModuleFactory. The sixteen providers must stay in the
    // order of the instance method's parameters.
    return Preconditions.checkNotNullFromProvides(instance.provideVLModuleFactoryProvider(newestIssueModuleProvider, sectionModuleProvider, publicationModuleProvider, youtubeModuleProvider, archiveModuleProvider, liveFeedModuleProvider, articleTeaserModuleProvider, searchModuleProvider, archiveTeaserModuleProvider, spacerModuleProvider, dfpModuleProvider, podcastModuleProvider, webviewModuleProvider, mobileEditionModuleProvider, appSwitchModuleProvider, demoModuleProvider));
  }
}
