/*
 * Detects the soft keyboard showing or hiding by comparing the visible window height of an
 * Activity's content view on each global layout pass. The constructor registers the instance with
 * the view tree observer, and setKeyboardListener supplies the callback that receives each change.
 */
package com.dallelix.insurance.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardVisibilityListener : ViewTreeObserver.OnGlobalLayoutListener {
  
  private val tag = "ListenerHandler"
  private var lastHeight: Int = 0
  private var listener: KeyboardChangeListener? = null
  private var rootView: View? = null
  
  constructor(activity: Activity?) {
    if (activity != null) {
      rootView = findContentView(activity)
      if (rootView != null) {
        registerLayoutListener()
      }
    }
  }
  
  fun setKeyboardListener(keyBoardListen: KeyboardChangeListener) {
    listener = keyBoardListen
  }
  
  private fun findContentView(activity: Activity): View {
    return activity.findViewById(android.R.id.content)
  }
  
  private fun registerLayoutListener() {
    rootView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
  }
  
  override fun onGlobalLayout() {
    val rect = Rect()
    rootView?.getWindowVisibleDisplayFrame(rect)
    val height = rect.height()
    
    println("$height")
    
    // The first layout pass only records a baseline height.
    if (lastHeight == 0) {
      lastHeight = height
      return
    }
    
    if (lastHeight == height) {
      return
    }
    
    // A drop of more than 200 px counts as the keyboard opening; for example, going from 1800 to
    // 1100 reports true with delta 700. Smaller changes leave the baseline unchanged.
    if (lastHeight - height > 200) {
      listener?.onKeyboardChange(true, lastHeight - height)
      lastHeight = height
      return
    }
    
    if (height - lastHeight > 200) {
      // On hide the delta is negative; for example, going from 1100 to 1800 reports false with
      // -700.
      listener?.onKeyboardChange(false, lastHeight - height)
      lastHeight = height
      return
    }
  }
  
  interface KeyboardChangeListener {
    
    fun onKeyboardChange(isShown: Boolean, delta: Int)
  }
}
