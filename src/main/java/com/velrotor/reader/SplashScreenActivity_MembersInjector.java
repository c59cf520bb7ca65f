/*
 * Fills fifteen fields of a SplashScreenActivity, each from its own Provider held by this
 * injector. injectMembers works upward through the class chain: nine values go through
 * BaseKtActivity_MembersInjector's static setters, three through BaseActivity_MembersInjector's,
 * and the last three through this class's own setters. Six types appear twice:
 * AuthenticateManager, UserPreferences, Navigator, AudioRepository, AppPrefs and AppResources.
 * Each copy has its own provider, so every field is filled by a separate get() call. create and
 * the constructor take the providers by position.
 */
package com.velrotor.reader;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SplashScreenActivity_MembersInjector implements MembersInjector<SplashScreenActivity> {
  private final Provider<OpenCatalogHelper> openCatalogHelperProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<UserPreferences> userPrefsProvider;

  /**
   * Second AuthenticateManager source, read only by the BaseActivity setter. It is kept apart from
   * authenticateManagerProvider so each level's field is filled by its own get().
   */
  private final Provider<AuthenticateManager> authenticateManagerProvider2;

  private final Provider<UserPreferences> userPrefsProvider2;

  private final Provider<Navigator> navigatorProvider2;

  /**
   * This and the two fields after it feed only the activity's own fields, through the static
   * setters at the end of this class.
   */
  private final Provider<AudioRepository> audioRepositoryProvider2;

  private final Provider<AppPrefs> appPrefsProvider2;

  private final Provider<AppResources> appResourcesProvider2;

  /**
   * Each argument is stored as given, with no null check. A null provider fails only later, when
   * injectMembers calls get() on it.
   */
  public SplashScreenActivity_MembersInjector(Provider<OpenCatalogHelper> openCatalogHelperProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPrefsProvider,
      Provider<AuthenticateManager> authenticateManagerProvider2,
      Provider<UserPreferences> userPrefsProvider2, Provider<Navigator> navigatorProvider2,
      Provider<AudioRepository> audioRepositoryProvider2, Provider<AppPrefs> appPrefsProvider2,
      Provider<AppResources> appResourcesProvider2) {
    this.openCatalogHelperProvider = openCatalogHelperProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
    this.userPrefsProvider = userPrefsProvider;
    this.authenticateManagerProvider2 = authenticateManagerProvider2;
    this.userPrefsProvider2 = userPrefsProvider2;
    this.navigatorProvider2 = navigatorProvider2;
    this.audioRepositoryProvider2 = audioRepositoryProvider2;
    this.appPrefsProvider2 = appPrefsProvider2;
    this.appResourcesProvider2 = appResourcesProvider2;
  }

  /**
   * Static factory that passes all fifteen providers through in the same order. Swapping two
   * providers of the same type still compiles, but the values then land in each other's fields.
   */
  public static MembersInjector<SplashScreenActivity> create(
      Provider<OpenCatalogHelper> openCatalogHelperProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPrefsProvider,
      Provider<AuthenticateManager> authenticateManagerProvider2,
      Provider<UserPreferences> userPrefsProvider2, Provider<Navigator> navigatorProvider2,
      Provider<AudioRepository> audioRepositoryProvider2, Provider<AppPrefs> appPrefsProvider2,
      Provider<AppResources> appResourcesProvider2) {
    return new SplashScreenActivity_MembersInjector(openCatalogHelperProvider, appResourcesProvider, appPrefsProvider, audioPlayerHelperProvider, audioRepositoryProvider, authenticateManagerProvider, kioskRepositoryProvider, navigatorProvider, userPrefsProvider, authenticateManagerProvider2, userPrefsProvider2, navigatorProvider2, audioRepositoryProvider2, appPrefsProvider2, appResourcesProvider2);
  }

  @Override
  public void injectMembers(SplashScreenActivity instance) {
    // The first nine assignments fill the BaseKtActivity-level fields.
    BaseKtActivity_MembersInjector.injectOpenCatalogHelper(instance, openCatalogHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAppPrefs(instance, appPrefsProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    BaseKtActivity_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    BaseKtActivity_MembersInjector.injectKioskRepository(instance, kioskRepositoryProvider.get());
    BaseKtActivity_MembersInjector.injectNavigator(instance, navigatorProvider.get());
    BaseKtActivity_MembersInjector.injectUserPrefs(instance, userPrefsProvider.get());
    // These three use the second set of providers and fill the BaseActivity-level fields.
    BaseActivity_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider2.get());
    BaseActivity_MembersInjector.injectUserPrefs(instance, userPrefsProvider2.get());
    BaseActivity_MembersInjector.injectNavigator(instance, navigatorProvider2.get());
    // The activity's own fields are assigned last, after every base-class field.
    injectAudioRepository(instance, audioRepositoryProvider2.get());
    injectAppPrefs(instance, appPrefsProvider2.get());
    injectAppResources(instance, appResourcesProvider2.get());
  }

  /**
   * Writes the field directly rather than through a setter. This needs the field to be visible
   * from this package, so making it private would break injection.
   */
  public static void injectAudioRepository(SplashScreenActivity instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  public static void injectAppPrefs(SplashScreenActivity instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  /**
   * Same direct assignment as the two setters above. Passing null simply stores null.
   */
  public static void injectAppResources(SplashScreenActivity instance, AppResources appResources) {
    instance.appResources = appResources;
  }
}
