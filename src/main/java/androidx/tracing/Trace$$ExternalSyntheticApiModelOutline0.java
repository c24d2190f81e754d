/*
 * Wraps single platform and library calls in static methods, so callers reach constructors,
 * methods and one field through this class instead of touching those types directly. Every method
 * except noOp forwards its arguments unchanged to exactly one target and returns that target's
 * result, if any. Nothing is stored here, so the methods share no state and can be called in any
 * order.
 */
package androidx.tracing;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
  public static Notification.DecoratedMediaCustomViewStyle newDecoratedMediaCustomViewStyle() {
    return new Notification.DecoratedMediaCustomViewStyle();
  }

  public static MediaSessionManager.RemoteUserInfo newRemoteUserInfo(
      String packageName, int pid, int uid) {
    return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
  }

  public static WindowInsets getRootWindowInsets(DrawerLayout layout) {
    return layout.getRootWindowInsets();
  }

  /**
   * The raw Map is passed on without type checks, so a wrong key or value type only surfaces
   * inside the platform class.
   */
  public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map targetMap) {
    return new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
  }

  /**
   * The returned loader searches its own class path before asking the parent.
   */
  public static DelegateLastClassLoader newDelegateLastClassLoader(
      String classPath, ClassLoader parent) {
    return new DelegateLastClassLoader(classPath, parent);
  }

  /**
   * Has an empty body and returns at once.
   */
  public static void noOp() {
  }

  public static void setContentMimeTypes(EditorInfo info, String[] contentMimeTypes) {
    // Plain field assignment stores the caller's array reference itself, replacing any earlier
    // value.
    info.contentMimeTypes = contentMimeTypes;
  }

  public static void saveAttributeDataForStyleable(RecyclerView view, Context context,
      int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr,
      int defStyleRes) {
    // This overload and the ViewPager2 one below differ only in receiver type, and Java picks
    // between them by the argument's static type.
    view.saveAttributeDataForStyleable(
        context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
  }

  public static void saveAttributeDataForStyleable(ViewPager2 pager, Context context,
      int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr,
      int defStyleRes) {
    pager.saveAttributeDataForStyleable(
        context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
  }

  public static void setKeyboardNavigationCluster(AppBarLayout layout, boolean isCluster) {
    // Passes the flag straight through, so both setting and clearing cluster status go through
    // this one method.
    layout.setKeyboardNavigationCluster(isCluster);
  }
}
