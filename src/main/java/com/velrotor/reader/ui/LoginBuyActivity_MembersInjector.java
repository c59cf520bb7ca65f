/*
 * Implements Dagger's MembersInjector for LoginBuyActivity. It holds thirteen providers, passed in
 * through create or the constructor, and each injectMembers call takes one value from every
 * provider and hands it to the activity. The values go out in a fixed order: nine through the
 * BaseKtActivity injector, then three through the BaseActivity injector, and last the activity's
 * own authenticateManager field through injectAuthenticateManager. The providers are the only
 * state, and nothing is cached between calls.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity_MembersInjector;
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

public final class LoginBuyActivity_MembersInjector implements MembersInjector<LoginBuyActivity> {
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
   * Second of three AuthenticateManager providers. This one feeds the BaseActivity injection,
   * authenticateManagerProvider feeds BaseKtActivity, and authenticateManagerProvider3 feeds the
   * activity's own field. Whether the three give the same object depends on the providers passed
   * in.
   */
  private final Provider<AuthenticateManager> authenticateManagerProvider2;

  /**
   * Feeds the BaseActivity injection, while userPrefsProvider feeds the BaseKtActivity one.
   */
  private final Provider<UserPreferences> userPrefsProvider2;

  /**
   * Feeds the BaseActivity injection, while navigatorProvider feeds the BaseKtActivity one.
   */
  private final Provider<Navigator> navigatorProvider2;

  private final Provider<AuthenticateManager> authenticateManagerProvider3;

  /**
   * Stores the references without null checks, so a null provider only fails when injectMembers
   * calls get() on it.
   */
  public LoginBuyActivity_MembersInjector(Provider<OpenCatalogHelper> openCatalogHelperProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPrefsProvider,
      Provider<AuthenticateManager> authenticateManagerProvider2,
      Provider<UserPreferences> userPrefsProvider2, Provider<Navigator> navigatorProvider2,
      Provider<AuthenticateManager> authenticateManagerProvider3) {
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
    this.authenticateManagerProvider3 = authenticateManagerProvider3;
  }

  /**
   * Arguments are matched by position. Three parameters share AuthenticateManager, two share
   * UserPreferences and two share Navigator, so swapping two of a kind still compiles but sends
   * each value to the wrong injection target.
   */
  public static MembersInjector<LoginBuyActivity> create(
      Provider<OpenCatalogHelper> openCatalogHelperProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPrefsProvider,
      Provider<AuthenticateManager> authenticateManagerProvider2,
      Provider<UserPreferences> userPrefsProvider2, Provider<Navigator> navigatorProvider2,
      Provider<AuthenticateManager> authenticateManagerProvider3) {
    return new LoginBuyActivity_MembersInjector(openCatalogHelperProvider, appResourcesProvider, appPrefsProvider, audioPlayerHelperProvider, audioRepositoryProvider, authenticateManagerProvider, kioskRepositoryProvider, navigatorProvider, userPrefsProvider, authenticateManagerProvider2, userPrefsProvider2, navigatorProvider2, authenticateManagerProvider3);
  }

  @Override
  public void injectMembers(LoginBuyActivity instance) {
    BaseKtActivity_MembersInjector.injectOpenCatalogHelper(instance, openCatalogHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAppPrefs(instance, appPrefsProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    BaseKtActivity_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    BaseKtActivity_MembersInjector.injectKioskRepository(instance, kioskRepositoryProvider.get());
    BaseKtActivity_MembersInjector.injectNavigator(instance, navigatorProvider.get());
    BaseKtActivity_MembersInjector.injectUserPrefs(instance, userPrefsProvider.get());
    BaseActivity_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider2.get());
    BaseActivity_MembersInjector.injectUserPrefs(instance, userPrefsProvider2.get());
    BaseActivity_MembersInjector.injectNavigator(instance, navigatorProvider2.get());
    // Uses the third AuthenticateManager provider, separate from the two used for the base classes
    // above.
    injectAuthenticateManager(instance, authenticateManagerProvider3.get());
  }

  /**
   * Public and static so the field can be set from a ready value without going through a provider.
   * It assigns the value as given, null included. The field must be reachable from this package
   * for the assignment to compile.
   */
  public static void injectAuthenticateManager(LoginBuyActivity instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
