/*
 * Turns a LinearLayout into a single-choice group. Every added child gets this layout as its click
 * listener, and a click marks only that child selected and passes its index to itemSelectListener.
 * selectItem selects an item by simulating a click.
 */
package com.dallelix.insurance.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class SingleSeleactLinearLayout : LinearLayout, View.OnClickListener {
  
  private val tag = "SingleSeleactLinearLayout"
  private var selectedIndex: Int = 0
  var itemSelectListener: OnItemSelectListener? = null
    set(value) {
      field = value
      Log.i(tag, "onItemSelectListner\t$field\tthis\t$this")
    }
  
  
  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
  
  constructor(context: Context, attributeSet: AttributeSet, stype: Int) : super(context, attributeSet, stype)
  
  fun selectItem(index: Int) {
    selectedIndex = index
    if (index >= childCount || index < 0) throw IndexOutOfBoundsException("index超出索引范围")
    // performClick reaches onClick only while this layout is still the child's click listener. In
    // that case a programmatic selection updates the selected states and notifies the listener
    // just as a tap does.
    getChildAt(index).performClick()
  }
  
  override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
    super.addView(child, index, params)
    child?.setOnClickListener(this)
  }
  
  override fun onClick(view: View?) {
    
    Log.i(tag, "SingleSeleactLinearLayout:$this\tonItemSelectListner:$itemSelectListener")
    
    val index = indexOfChild(view)
    
    for (i in 0..childCount - 1) {
      val child = getChildAt(i)
      // A view that is not a child gives index -1, which deselects every child and passes -1 to
      // the listener.
      child.isSelected = i == index
    }
    itemSelectListener?.onItemSelected(index)
  }
  
  
  interface OnItemSelectListener {
    fun onItemSelected(position: Int)
  }
}
