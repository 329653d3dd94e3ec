/*
 * Application subclass with multidex support that registers one LifecycleCallbacks instance when
 * the process starts.
 */
package bradezo.easter.pack;

import androidx.multidex.MultiDexApplication;

import app.resources.LifecycleCallbacks;

public class AnalyticsMainApp extends MultiDexApplication
{
  @Override
  public void onCreate()
  {
    super.onCreate();
    registerActivityLifecycleCallbacks(new LifecycleCallbacks());
  }
}
