/*
 * Shows a list of version history entries fetched through a presenter and opens a detail screen
 * for entries that have files. onCreate sets up the back button and the list. It then builds
 * VersionHistoryPresenterImpl, whose constructor calls setPresenter, which starts the load.
 * Results arrive in setVersionList, which toggles the empty view and refreshes the adapter. Detail
 * clicks go from the view holder to the activity over RxBus as a VersionItemOnClickEvent, and
 * onDestroy cancels both the bus subscription and the presenter's request.
 */
package com.dallelix.insurance.modules.usercenter.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.modules.appmain.jsonbean.VersionHistory
import com.dallelix.insurance.modules.usercenter.UserCenterView
import com.dallelix.insurance.modules.usercenter.UserCenterViewContract
import com.dallelix.insurance.modules.usercenter.presenter.VersionHistoryPresenterImpl
import com.dallelix.insurance.util.RxBus
import com.minofen.appbasemodule.ui.ActionBarPanel
import android.widget.TextView
import java.text.SimpleDateFormat
import rx.Subscription
import rx.functions.Action1

/**
 * Each access runs findViewById again with no caching; these are read from each item view in
 * VersionViewHolder.bind.
 */
private val View.version_title get() = findViewById<TextView>(R.id.version_title)
private val View.version_message get() = findViewById<TextView>(R.id.version_message)
private val View.version_date get() = findViewById<TextView>(R.id.version_date)
private val View.detail get() = findViewById<View>(R.id.detail)

class VersionHistoryActivity :ActivityBase(), UserCenterViewContract{
    // Looked up on every access, so it only works once setContentView has run in onCreate.
    private val recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
    private val emptyTextView get() = findViewById<View>(R.id.emptyTextView)

    private lateinit var adapter: VersionListAdapter

    // Null until the presenter's constructor calls setPresenter; onDestroy uses it to stop the
    // request.
    private var presenter:UserCenterView?=null

    private var subscription: Subscription?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version_history)
        setActionBarTitle("历史版本")

        val resultLeftPanelAdapter = ActionBarPanel.PanelAdapter(this,ActionBarPanel.PanelType.LEFT)
        resultLeftPanelAdapter.addItem(resources.getDrawable(R.mipmap.icon_back),"返回")
        // Position 0 is the back item added just above.
        resultLeftPanelAdapter.setItemVisible(0,true)
        setActionBarPanel(resultLeftPanelAdapter,null,object : ActionBarPanel.PanelAdapter.ItemClickListener {
            override fun onItemClick(type: ActionBarPanel.PanelType?, panelAdapter: ActionBarPanel.PanelAdapter?, view: View?, position: Int) {
                // Any click on the left panel closes the screen; the position is not checked.
                finish()
            }

        })

        // The adapter is attached before the presenter is built, because building it starts the
        // load at once through setPresenter.
        adapter = VersionListAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The instance is not kept here; its init block hands itself to setPresenter, which stores
        // it and calls start.
        VersionHistoryPresenterImpl(this)

        subscribeVersionEvents()
    }

    // Opens the detail screen when an item's detail link posts a click event on the bus
    private fun subscribeVersionEvents() {
        // Every bus event reaches call, but only a VersionItemOnClickEvent whose entry has files
        // opens the detail screen.
        subscription = RxBus.getInstance().toObservable().subscribe(object : Action1<Any> {
            override fun call(t: Any?) {
                handleEvent(t as RxBus.BusEvent)
            }

            private fun handleEvent(event: RxBus.BusEvent) {
                if (event is VersionItemOnClickEvent) {
                    if (event.updateInfo.getHasFile()) {
                        val intent = Intent(this@VersionHistoryActivity,VersionDetailActivity::class.java)
                        // If versionFileList is null, the extra is stored as a null array.
                        intent.putExtra("images", event.updateInfo.versionFileList?.toTypedArray())
                        this@VersionHistoryActivity.startActivity(intent)
                    }
                }
            }
        })
    }

    private fun unsubscribeVersionEvents() {

        // The check lets this run more than once without unsubscribing twice.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        unsubscribeVersionEvents()
        // Unsubscribing the request stops its callbacks from reaching this activity after it is
        // destroyed.
        presenter?.stop()
    }

    override fun setVersionList(list: List<VersionHistory>?) {
        // A null list and an empty list are treated the same: for null, list?.isEmpty() gives
        // null, ?: true makes it true, the list is hidden and the empty text is shown.
        recyclerView.visibility = if (list?.isEmpty() ?: true) View.GONE else View.VISIBLE
        emptyTextView.visibility = if (list?.isEmpty() ?: true) View.VISIBLE else View.GONE

        // The adapter keeps the given list reference, including null.
        adapter.setItems(list)
        adapter.notifyDataSetChanged()
    }

    override fun showDialog(show: Boolean) {
        showProgressDialog(show)
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun setPresenter(presenter: UserCenterView?) {
        this.presenter = presenter

        presenter?.start()
    }

    class VersionListAdapter : RecyclerView.Adapter<VersionViewHolder>() {
        /**
         * Stays null until setItems is called, and getItemCount then returns 0, so bindItem's !!
         * is only reached once a list is set.
         */
        private var items:List<VersionHistory>?=null

        fun setItems(items: List<VersionHistory>?){
            this.items=items
        }

        override fun onBindViewHolder(holder: VersionViewHolder, position: Int) {
            bindItem(holder,position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VersionViewHolder {
            return inflateViewHolder(parent,viewType)
        }

        override fun getItemCount(): Int {
            return items?.size?:0
        }

        private fun inflateViewHolder(parent: ViewGroup, viewType: Int): VersionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_version_history_item, parent, false)
            // Replaces the inflated layout params with full width and wrapped height.
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            return VersionViewHolder(view)
        }

        private fun bindItem(holder: VersionViewHolder, position: Int) {
            holder.bind(items!![position])
        }
    }

    class VersionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder has its own formatter; the pattern gives year, zero-padded month and day,
         * each followed by its Chinese unit character.
         */
        private val dateFormat = SimpleDateFormat("yyyy年MM月dd日")

        fun bind(version: VersionHistory) {
            itemView.version_title.text = version.title?:""
            itemView.version_message.text = version.message?:""
            itemView.version_date.text = if (version.date==null) { "" } else { dateFormat.format(version.date) }
            // The detail link is shown only for entries with files, the same test handleEvent
            // makes before opening the detail screen.
            itemView.detail.visibility = if (version.getHasFile()) View.VISIBLE else View.GONE

            // Each bind replaces the listener, so a recycled holder posts the entry it currently
            // shows.
            itemView.detail.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    RxBus.getInstance().post(VersionItemOnClickEvent(version))
                }
            })

        }
    }

    // Carries the tapped entry over the bus from the view holder to the activity; as a data class
    // it compares equal by updateInfo.
    data class VersionItemOnClickEvent(val updateInfo:VersionHistory):RxBus.BusEvent

}
