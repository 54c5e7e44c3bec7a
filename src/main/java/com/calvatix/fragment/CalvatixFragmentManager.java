package com.calvatix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

public class CalvatixFragmentManager {

  private Animation enterAnimation;
  private Animation exitAnimation;
  private Animation popEnterAnimation;
  private Animation popExitAnimation;

  private BaseActivity mActivity;

  private Stack<String> backStack = new Stack<String>();

  private CalvatixFragment topFragment;

  private Queue<DelayStackSaver> delayQueue = new LinkedBlockingQueue<DelayStackSaver>();
  private HashMap<String, CalvatixSoftReference<CalvatixFragment>> cache = new HashMap<String, CalvatixSoftReference<CalvatixFragment>>();

  private boolean isFinish = true;
  private boolean needAddPopStack = false;

  private OnFragmentSwitchListener onFragmentSwitchListener = null;

  public CalvatixFragmentManager(BaseActivity context) {
    mActivity = context;
  }

  public void replaceFragment(int parentId, String className, String tag)
      throws NullPointerException, ClassNotFoundException {
    replaceFragment(parentId, className, null, tag);
  }

  public void replaceFragment(int parentId, String className)
      throws NullPointerException, ClassNotFoundException {
    replaceFragment(parentId, className, null, className);
  }

  public void replaceFragment(int parentId, String className, Bundle bundle)
      throws NullPointerException, ClassNotFoundException {
    replaceFragment(parentId, className, bundle, className);
  }

  public void replaceFragment(int parentId, String className, Bundle bundle,
                              String tag) throws NullPointerException, ClassNotFoundException {
    CalvatixFragment fragment = null;
    CalvatixSoftReference<CalvatixFragment> ssr = cache.get(className + "_" + tag);
    if (ssr != null) {
      fragment = ssr.get();
    }
    if (fragment == null) {
      fragment = CalvatixFragment.instantiate(mActivity, className, bundle);
      if (fragment != null) {
        fragment.setParentId(parentId);
        fragment.setArguments(bundle);
        fragment.setTag(tag);
      }
    }
    if (fragment == null) {
      throw new ClassNotFoundException(
          "CalvatixFragmentManager : can not instance fragment className = " + className);
    }
    replaceFragment(parentId, fragment, bundle, false);
  }

  private void releaseTopFragment(CalvatixFragment fragment, boolean isPop) {
    if (topFragment != null) {
      topFragment.onPause();
      topFragment.onStop();
      String key = topFragment.getClass().getName() + "_" + topFragment.getTag();
      CalvatixSoftReference<CalvatixFragment> ssr = cache.get(key);
      if (ssr == null) {
        topFragment.onDestroy();
      } else {
        if (isPop) {
          topFragment.onDestroy();
          cache.remove(key);
        }
      }
    }
    topFragment = fragment;
    addCache();
  }

  private boolean replaceFragment(int parentId, CalvatixFragment fragment, Bundle bundle,
                                  boolean isPop) throws NullPointerException {
    boolean isSuccess = false;
    if (!isFinish) {
      // 请等待前一个fragment切换完毕
      delayQueue.offer(new DelayStackSaver(parentId, fragment, bundle, isPop));
    } else {
      View parent = mActivity.findViewById(parentId);
      if (parent == null || !(parent instanceof ViewGroup)) {
        throw new NullPointerException(
            "CalvatixFragmentManager : can not find view by id = " + parentId);
      }
      ViewGroup vg = (ViewGroup) parent;
      final View rootView = fragment.onCreateView(LayoutInflater.from(mActivity), vg, bundle);
      if (rootView == null || !(parent instanceof ViewGroup))
        return false;

      if (mActivity.getState() >= 2) {
        fragment.onStart();
      }
      isFinish = false;
      if (vg.getChildCount() > 0) {
        isSuccess = showAnimationOut(vg, rootView, isPop, fragment);
      } else {
        isSuccess = showAnimationIn(vg, rootView, isPop, fragment, false);
      }
    }
    return isSuccess;
  }

  public void prepareFragment(int parentId, String className, Bundle bundle,
                              String tag) throws NullPointerException, ClassNotFoundException {
    CalvatixFragment fragment = null;
    String key = className + "_" + tag;
    CalvatixSoftReference<CalvatixFragment> ssr = cache.get(key);
    if (ssr != null) {
      fragment = ssr.get();
    }
    if (fragment == null) {
      fragment = CalvatixFragment.instantiate(mActivity, className, bundle);
      if (fragment != null) {
        fragment.setParentId(parentId);
        fragment.setArguments(bundle);
        fragment.setTag(tag);
      }
      if (fragment == null) {
        throw new ClassNotFoundException(
            "CalvatixFragmentManager : can not instance fragment className = " + className);
      }
      View parent = mActivity.findViewById(parentId);
      if (parent == null || !(parent instanceof ViewGroup)) {
        throw new NullPointerException(
            "CalvatixFragmentManager : can not find view by id = " + parentId);
      }
      ViewGroup vg = (ViewGroup) parent;
      fragment.onCreateView(LayoutInflater.from(mActivity), vg, bundle);
      CalvatixSoftReference<CalvatixFragment> value = new CalvatixSoftReference<CalvatixFragment>(className,
          tag, parentId, bundle, fragment);
      cache.put(key, value);
    }
  }

  private boolean showAnimationOut(final ViewGroup vg, final View rootView,
                                   final boolean isPop, final CalvatixFragment fragment) {
    if (onFragmentSwitchListener != null) {
      onFragmentSwitchListener.onSwitchStart(topFragment);
    }
    Animation animation;
    if (isPop) {
      animation = popExitAnimation;
    } else {
      animation = exitAnimation;
    }
    if (animation != null) {
      animation.setAnimationListener(new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
          vg.removeAllViews();
          releaseTopFragment(fragment, isPop);
          showAnimationIn(vg, rootView, isPop, fragment, true);
        }
      });
      vg.startAnimation(animation);
    } else {
      vg.removeAllViews();
      releaseTopFragment(fragment, isPop);
      showAnimationIn(vg, rootView, isPop, fragment, true);
    }
    return true;
  }

  private boolean showAnimationIn(final ViewGroup vg, final View rootView,
                                  final boolean isPop, final CalvatixFragment fragment,
                                  final boolean isFromOut) {
    Animation animation;
    if (isPop) {
      animation = popEnterAnimation;
    } else {
      animation = enterAnimation;
    }
    if (animation != null) {
      animation.setAnimationListener(new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
          vg.addView(rootView,
              new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
          fragment.setShow(true);
          if (!isFromOut) {
            releaseTopFragment(fragment, isPop);
          }
          isFinish = true;
          if (needAddPopStack) {
            needAddPopStack = false;
            addBacdStack();
          }
          if (mActivity.getState() >= 3) {
            topFragment.onResume();
          }
          if (onFragmentSwitchListener != null) {
            onFragmentSwitchListener.onSwitchOver(topFragment);
          }
          doDelay();
        }
      });
      vg.startAnimation(animation);
    } else {
      vg.addView(rootView, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      fragment.setShow(true);
      if (!isFromOut) {
        releaseTopFragment(fragment, isPop);
      }
      isFinish = true;
      if (needAddPopStack) {
        needAddPopStack = false;
        addBacdStack();
      }
      if (mActivity.getState() >= 3) {
        topFragment.onResume();
      }
      if (onFragmentSwitchListener != null) {
        onFragmentSwitchListener.onSwitchOver(topFragment);
      }
      doDelay();
    }
    return true;
  }

  private void doDelay() {
    if (!delayQueue.isEmpty()) {
      DelayStackSaver saver = delayQueue.poll();
      replaceFragment(saver.parentId, saver.fragment, saver.bundle,
          saver.isPop);
    }
  }

  public void removeFragment(String className) throws ClassNotFoundException {
    removeFragment(className, className);
  }

  public void removeFragment(String className, String tag) throws ClassNotFoundException {
    if (topFragment != null &&
        topFragment.getClass().getName().equals(className) &&
        topFragment.getTag().equals(tag)) {
      if (!popBackStack()) {
        throw new ClassNotFoundException("can not remove the top fragment now, className = " + className + " , tag = " + tag);
      }
    } else {
      int index = -1;
      for (int i = 0; i < backStack.size(); i++) {
        String item = backStack.get(i);
        if (item != null && item.equals(className + "_" + tag)) {
          index = i;
        }
      }
      if (index != -1) {
        backStack.remove(index);
        return;
      }
      throw new ClassNotFoundException("can not find the fragment to remove, className = " + className + " , tag = " + tag);
    }
  }

  public CalvatixFragment findFragmentByClassName(String className) {
    return findFragmentByTag(className, className);
  }

  public CalvatixFragment findFragmentByTag(String name, String tag) {
    CalvatixFragment fragment = null;
    if (topFragment != null &&
        topFragment.getClass().getName().equals(name) &&
        topFragment.getTag().equals(tag)) {
      fragment = topFragment;
    } else {
      int index = -1;
      for (int i = 0; i < backStack.size(); i++) {
        String item = backStack.get(i);
        if (item != null && item.equals(name + "_" + tag)) {
          index = i;
        }
      }
      if (index != -1) {
        CalvatixSoftReference<CalvatixFragment> ssr = cache.get(backStack.get(index));
        if (ssr != null) {
          fragment = ssr.get();
        }
      }
    }
    return fragment;
  }

  public boolean popBackStack() {
    boolean isComsumed = false;
    if (!isFinish) {
      isComsumed = false;
    } else {
      if (!backStack.isEmpty()) {
        CalvatixSoftReference<CalvatixFragment> ssr = cache.get(backStack.peek());
        if (topFragment != null && ssr != null) {
          CalvatixFragment tempFragment = ssr.get();
          if (tempFragment == null) {
            if (ssr.className.equals(topFragment.getClass().getName())) {
              boolean isSameTag = false;
              boolean isSameParentId = false;
              if (ssr.tag != null && ssr.tag.equals(topFragment.getTag())) {
                isSameTag = true;
              }
              if (ssr.parentId == topFragment.getParentId()) {
                isSameParentId = true;
              }
              if (isSameTag && isSameParentId) {
                backStack.pop();
              }
            }
          } else if (tempFragment.equals(topFragment)) {
            backStack.pop();
          }
        }
      }
      if (!backStack.isEmpty()) {
        CalvatixSoftReference<CalvatixFragment> ssr = cache.get(backStack.peek());
        CalvatixFragment fragment = null;
        if (ssr != null) {
          fragment = ssr.get();
          if (fragment == null) {
            fragment = CalvatixFragment.instantiate(mActivity, ssr.className, ssr.bundle);
          }
          if (fragment != null) {
            replaceFragment(ssr.parentId, fragment, ssr.bundle, true);
            isComsumed = true;
          }
        }
        if (isComsumed) {
          backStack.pop();
        }
      } else {
        isComsumed = false;
      }
    }
    return isComsumed;
  }

  protected void updateBundle(Bundle bundle) {
    if (topFragment != null) {
      CalvatixSoftReference<CalvatixFragment> ssr = cache.get(topFragment.getClass().getName()
          + "_" + topFragment.getTag());
      if (ssr != null) {
        ssr.bundle = bundle;
      }
    }
  }

  public void addBacdStack() {
    if (!isFinish) {
      needAddPopStack = true;
    } else {
      if (topFragment != null) {
        backStack.add(topFragment.getClass().getName() + "_"
            + topFragment.getTag());
      }
    }
  }

  private void addCache() {
    if (topFragment != null) {
      String key = topFragment.getClass().getName() + "_"
          + topFragment.getTag();
      CalvatixSoftReference<CalvatixFragment> value = new CalvatixSoftReference<CalvatixFragment>(
          topFragment.getClass().getName(), topFragment.getTag(),
          topFragment.getParentId(), topFragment.getArguments(), topFragment);
      cache.put(key, value);
    }
  }

  public void setCustomAnimation(int enter, int exit) {
    setCustomAnimation(enter, exit, 0, 0);
  }

  public void setCustomAnimation(int enter, int exit, int popEnter, int popExit) {
    if (enter > 0) {
      try {
        enterAnimation = AnimationUtils.loadAnimation(mActivity, enter);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      enterAnimation = null;
    }
    if (exit > 0) {
      try {
        exitAnimation = AnimationUtils.loadAnimation(mActivity, exit);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      exitAnimation = null;
    }
    if (popEnter > 0) {
      try {
        popEnterAnimation = AnimationUtils.loadAnimation(mActivity,
            popEnter);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      popEnterAnimation = null;
    }
    if (popExit > 0) {
      try {
        popExitAnimation = AnimationUtils.loadAnimation(mActivity, popExit);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      popExitAnimation = null;
    }
  }

  public final CalvatixFragment getTopFragment() {
    return topFragment;
  }

  protected void clear() {
    Set<String> keys = cache.keySet();
    Iterator<String> iterator = keys.iterator();
    while (iterator.hasNext()) {
      String key = iterator.next();
      CalvatixSoftReference<CalvatixFragment> ssr = cache.get(key);
      if (ssr != null) {
        CalvatixFragment fragment = ssr.get();
        if (fragment != null) {
          fragment.onDestroy();
        }
      }
    }
    cache.clear();
  }

  public void setOnFragmentSwitchListener(OnFragmentSwitchListener onFragmentSwitchListener) {
    this.onFragmentSwitchListener = onFragmentSwitchListener;
  }

  class CalvatixSoftReference<T> {
    private String className;
    private String tag;
    private int parentId;
    private Bundle bundle;
    private T t;

    public CalvatixSoftReference(String className, String tag, int parentId, Bundle bundle, T t) {
      this.className = className;
      this.tag = tag;
      this.parentId = parentId;
      this.bundle = bundle;
      this.t = t;
    }

    public T get() {
      return t;
    }
  }

  class DelayStackSaver {
    int parentId;
    CalvatixFragment fragment;
    Bundle bundle;
    boolean isPop;

    public DelayStackSaver(int parentId, CalvatixFragment fragment,
                           Bundle bundle, boolean isPop) {
      this.parentId = parentId;
      this.fragment = fragment;
      this.bundle = bundle;
      this.isPop = isPop;
    }
  }
}
