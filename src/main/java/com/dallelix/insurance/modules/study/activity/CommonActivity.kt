/*
 * Hosts a single StudyListFragment under an action bar with a back button, using the launching
 * intent's title and id extras. The id is passed to the fragment as its "id" argument, the same
 * key ChannelActivity uses for its pages.
 */
package com.dallelix.insurance.modules.study.activity

import android.os.Bundle
import android.view.View

import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.modules.study.list.StudyListFragment
import com.minofen.appbasemodule.ui.ActionBarPanel

class CommonActivity : ActivityBase() {
    companion object {
        /**
         * Index of the back item in the left panel; it is the first and only item added, so it
         * must stay 0 for the visibility call and the click match to hit it.
         */
        val leftButtonId = 0
    }

    private lateinit var left_panel: ActionBarPanel.PanelAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_listview)
        showActionBar(true)
        val title = intent.getStringExtra("title")
        val id = intent.getStringExtra("id")
        setActionBarTitle(title)

        setActionBarPanel()
        val fragment = StudyListFragment()
        val bundle = Bundle()
        bundle.putString("id", id)
        fragment.arguments = bundle

        supportFragmentManager.beginTransaction()
            .add(R.id.activity_base, fragment)
            .commit()
    }

    fun setActionBarPanel() {
        left_panel = ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT)
        val drawable = resources.getDrawable(R.mipmap.icon_back)
        left_panel.addItem(drawable, "返回")
        left_panel.setItemVisible(leftButtonId, true)
        super.setActionBarPanel(left_panel, null, object : ActionBarPanel.PanelAdapter.ItemClickListener {
            override fun onItemClick(type: ActionBarPanel.PanelType, panel: ActionBarPanel.PanelAdapter, view: View, position: Int) {
                // Only left-panel clicks are handled, and any position other than the back item
                // does nothing.
                if (type == ActionBarPanel.PanelType.LEFT) {
                    when (position) {
                        leftButtonId -> {
                            finish()
                        }
                    }
                }
            }
        })
    }
}
