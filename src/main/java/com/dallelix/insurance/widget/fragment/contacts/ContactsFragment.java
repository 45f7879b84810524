/*
 * Shows the device's phone contacts as a searchable list with letter section headers and a
 * side-bar index, and lets the user select one contact or many. onActivityCreated asks for
 * permission with request code 1; once it is granted, either at once or later in
 * onRequestPermissionsResult, scheduleFilter runs filterAndRefresh after 100 ms. The first filter
 * call loads contacts from the contacts provider into contactsList, and each search keystroke
 * filters that list again. filterAndRefresh gives the matches to the adapter and rebuilds
 * sectionIndex, which side-bar touches use to scroll. Selection is stored on the Contacts objects
 * themselves, which contactsList and the adapter share, and the "multipleDisable" argument
 * switches the screen to single selection.
 */
package com.dallelix.insurance.widget.fragment.contacts;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.dallelix.insurance.modulebase.DataBaseItem;
import com.minofen.appbasemodule.securety.SecurityHelper;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener, OnQuickSideBarTouchListener {
    private EditText searchEdit;
    private QuickSideBarView sideBar;
    private QuickSideBarTipsView tipsView;
    private RecyclerView recyclerView;
    private ContactsAdapter adapter;
    /**
     * Maps each section key to the adapter position of the first contact in that section of the
     * current filtered list; filterAndRefresh rebuilds it and onLetterChanged reads it.
     */
    private HashMap<String, Integer> sectionIndex = new HashMap<>();
    private TextView selectAllView;
    @BindView(R.id.search_layout)
    LinearLayout searchLayout;
    Unbinder unbinder;
    /**
     * Every loaded contact, filled by loadContacts; filtered lists hold these same objects, so a
     * selection flag set through an adapter row also shows up here.
     */
    private List<Contacts> contactsList = new ArrayList<>();
    private ContactsSortHelper sortHelper;
    /**
     * State of the select-all toggle; it decides which icon updateSelectAllIcon draws and is set
     * back to false when a row click leaves that row unselected.
     */
    private boolean allSelected = false;
    /**
     * True means single selection: the select-all view is hidden and selecting a row clears every
     * other row.
     */
    private boolean multipleDisabled = false;
    private SecurityHelper securityHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZALog.i(ContactsFragment.class.getSimpleName() + "  onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        sortHelper = ContactsSortHelper.getInstance();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false when the key is missing, so multiple selection is the
            // default.
            multipleDisabled = bundle.getBoolean("multipleDisable");
        }
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view){
        recyclerView = view.findViewById(R.id.recyclerView);
        tipsView = view.findViewById(R.id.quickSideBarTipsView);
        sideBar = view.findViewById(R.id.quickSideBarView);
        selectAllView = view.findViewById(R.id.select_all);
        searchEdit = view.findViewById(R.id.search_edit);
        // Needs selectAllView, so it must come after the findViewById calls above.
        updateSelectAllIcon();
        selectAllView.setOnClickListener(this);
        sideBar.setOnQuickSideBarTouchListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactsAdapter();
        recyclerView.setAdapter(adapter);
        // Row clicks reach onClick below after the row has already toggled its own contact.
        adapter.clickListener = this;
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s and trims it, so leading and trailing spaces never
                // affect matching; each change filters the full list again on the main thread.
                String filterKey = searchEdit.getText().toString().trim();
                filterAndRefresh(filterKey);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (!multipleDisabled) {
            selectAllView.setVisibility(View.VISIBLE);
        } else {
            selectAllView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending scheduleFilter runnable so it cannot touch searchEdit and the adapter
        // after the views are destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void loadContactsIfPermitted() {
        // Request code 1 is the code onRequestPermissionsResult checks; when this returns false,
        // loading waits for that callback.
        if (securityHelper.requestPermission(1)) {
            scheduleFilter();
        }
    }

    /**
     * Posted runnables are removed in onDestroyView.
     */
    Handler handler = new Handler();

    private void scheduleFilter() {
        // The first filterAndRefresh finds contactsList empty and loads contacts, so the 100 ms
        // delay also delays the provider query.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String filter = searchEdit.getText().toString().trim();
                filterAndRefresh(filter);
            }
        }, 100);
    }

    /**
     * Walks the adapter's items, so only contacts in the current filtered list are returned, not
     * every loaded contact. The cast relies on the adapter holding only Contacts.
     */
    public List<Contacts> getSelectedContacts() {
        List<Contacts> selectedList = new ArrayList<>();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            Contacts c = (Contacts) adapter.getItem(i);
            if (c.isSel())
                selectedList.add(c);
        }
        return selectedList;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contactsList.size() > 0)
            return;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because it needs the activity; onCreateView has already run, so searchEdit
        // and the adapter exist when the scheduled filter fires.
        securityHelper = new SecurityHelper(getActivity());
        loadContactsIfPermitted();
    }

    /**
     * Null or empty input gives ""; otherwise spaces and hyphens are removed, e.g. "010-1234 5678"
     * becomes "01012345678".
     */
    private String normalizePhone(String phone) {
        if (StringUtils.isEmpty(phone))
            return "";
        phone = phone.replace(" ", "");
        phone = phone.replace("-", "");
        return phone;
    }

    private void loadContacts() {
        // Phone rows give one entry per phone number, so a contact with two numbers appears twice.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Sorting by the primary sort key keeps contacts of one section next to each other, which
        // the section-header and sectionIndex logic depends on.
        final String SORT_ORDER = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
        Cursor contactsCursor = getActivity().getContentResolver().query(uri,
                projection, null, null, SORT_ORDER);
        if (contactsCursor.moveToFirst()) {
            do {
                String PhoneNum = null;
                String contactName = null;
                String contactId = contactsCursor.getString(0);
                contactName = contactsCursor.getString(1);
                String section = getSectionKey(contactsCursor.getString(2));
                PhoneNum = contactsCursor.getString(3);
                // Rows without a display name or a number are skipped.
                if (!TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(PhoneNum)) {
                    Contacts contacts = new Contacts();
                    contacts.setName(contactName);
                    contacts.setSortKey(section);
                    contacts.setPhone(normalizePhone(PhoneNum));
                    contactsList.add(contacts);
                }
            } while (contactsCursor.moveToNext());
        }
        // Hands the cursor to the activity, which manages it through its own lifecycle; it is not
        // closed here.
        getActivity().startManagingCursor(contactsCursor);
    }

    /**
     * Uses the first character of getPinyin's result, upper-cased: "zhang" gives "Z", while a
     * digit or symbol gives "#". Expects a non-empty result, since substring(0, 1) throws on an
     * empty string.
     */
    private String getSectionKey(String input) {
        String py = sortHelper.getPinyin(input);
        String first1 = py.substring(0, 1).toUpperCase();
        if (first1.matches("[A-Z]")) {
            return first1;
        }
        return "#";
    }

    private String toPinyin(String input) {
        return sortHelper.getPinyin(input);
    }

    /**
     * An empty key returns every contact. Names match case-insensitively, phones by plain
     * substring, and pinyin matches case-insensitively.
     */
    private List<Contacts> filterContacts(String filterKey) {
        List<Contacts> newList = new ArrayList<>();
        // Loads lazily on the first call; if the device has no usable contacts, every call queries
        // the provider again.
        if (contactsList == null || contactsList.isEmpty())
            loadContacts();
        for (Contacts c : contactsList) {
            // An empty key short-circuits to keep every contact. Otherwise "zh" keeps a contact
            // whose name or pinyin contains "zh", and "138" keeps one whose normalized phone
            // contains "138".
            if (TextUtils.isEmpty(filterKey)
                    || c.getName().toLowerCase().contains(filterKey.toLowerCase())
                    || c.getPhone().contains(filterKey)
                    || toPinyin(c.getName()).toLowerCase().contains(filterKey.toLowerCase())) {
                newList.add(c);
            }
        }

        return newList;
    }

    private void filterAndRefresh(String filterKey) {
        List<Contacts> newList = filterContacts(filterKey);
        adapter.replaceItems(newList);
        // Keeps the first position of each section in list order; e.g. keys A, A, B, # give
        // sectionIndex {A:0, B:2, #:3} and letters [A, B, #].
        ArrayList<String> sections = new ArrayList<>();
        sectionIndex.clear();
        int index = 0;
        for (Contacts c : newList) {
            String section = c.getSortKey();
            if (!sectionIndex.containsKey(section)) {
                sectionIndex.put(section, index);
                sections.add(section);
            }
            index++;
        }
        // The side bar lists only the sections present in the current filter result.
        sideBar.setLetters(sections);
        Rect rect = new Rect();
        sideBar.getGlobalVisibleRect(rect);
        Log.i("Contacts", rect.toString());
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        tipsView.setText(letter, position, y);
        // Letters not found in the current result are ignored and leave the list where it is.
        if (sectionIndex.containsKey(letter)) {
            int index = sectionIndex.get(letter);
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        tipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the flag on every loaded contact, including those hidden by the current filter.
     */
    private void setAllSelected(boolean savedSelected) {
        List<Contacts> data = contactsList;
        int count = data == null ? 0 : data.size();
        for (int i = 0; i < count; i++) {
            Contacts contact = contactsList.get(i);
            contact.setSel(savedSelected);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_all) {
            allSelected = !allSelected;
            setAllSelected(allSelected);
            adapter.notifyDataSetChanged();
            updateSelectAllIcon();
        } else {
            // The row listener has already toggled this contact, so !isSel() means the click
            // unselected it. Select-all is then turned off and syncSelection clears contacts not
            // in the displayed list.
            Contacts contacts = (Contacts) v.getTag();
            if (contacts != null && !contacts.isSel()) {
                allSelected = false;
                updateSelectAllIcon();
                syncSelection();
            }
        }
    }

    private void updateSelectAllIcon() {
        // Loads the unchecked icon and swaps in the checked one while select-all is on.
        Drawable ndrawable = getResources().getDrawable(R.mipmap.icon_user_select_n);
        Drawable drawable = ndrawable;
        if (allSelected) {
            drawable = getResources().getDrawable(R.mipmap.icon_user_select_c);
        }
        selectAllView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Clears selection on every loaded contact that is not in the adapter's current list, as
     * decided by List.contains.
     */
    private void syncSelection() {
        List<DataBaseItem> presentedItems = adapter.getItems();
        for (Contacts c : contactsList) {
            if (!presentedItems.contains(c)) {
                c.setSel(false);
            }
        }
    }

    /**
     * Binds the shared Contacts objects to rows and applies the selection rules on row clicks.
     */
    private class ContactsAdapter extends DataItemAdapter<ContactViewHolder> {
        private View.OnClickListener clickListener;
        private Map<Integer, Boolean> selectionStates = new HashMap<>();

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            bindContact(holder, position);
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createContactViewHolder(parent, viewType);
        }

        public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contacts_item, parent, false);
            final ContactViewHolder viewHolder = new ContactViewHolder(itemView);
            // Order on click: toggle this contact, notify the fragment, then in single mode clear
            // the others and rebind all rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contacts c = (Contacts) v.getTag();
                    boolean selected = c.isSel();
                    // An unselected row always becomes selected; a selected row unselects only in
                    // multiple mode, so in single mode clicking the chosen row keeps it chosen.
                    if (!selected) {
                        c.setSel(true);
                        viewHolder.showSelected();
                    } else if (!multipleDisabled) {
                        c.setSel(false);
                        viewHolder.showUnselected();
                    }
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    // Single-select clears every other row and then rebinds all rows to
                    // refresh their icons.
                    if (multipleDisabled) {
                        deselectOthers(c);
                        notifyDataSetChanged();
                    }
                }
            });
            return viewHolder;
        }

        /**
         * Shows the header only on the first row of a section and the divider only when the next
         * row is in the same section. For keys A, A, B: row 0 shows header "A" with a divider, row
         * 1 shows neither, and row 2 shows header "B".
         */
        private void bindSectionHeader(ContactViewHolder viewHold, int position) {
            int prevPos = position - 1;
            int nextPos = position + 1;
            Contacts currentData = (Contacts) getItem(position);
            Contacts prevData = null;
            Contacts nextData = null;
            if (prevPos >= 0) {
                prevData = (Contacts) getItem(prevPos);
            }
            if (nextPos < getItemCount()) {
                nextData = (Contacts) getItem(nextPos);
            }

            if ((prevData != null && (TextUtils.isEmpty(prevData.getSortKey()) || TextUtils.isEmpty(currentData.getSortKey()) || prevData.getSortKey().equals(currentData.getSortKey()))) &&
                    (prevData.getSortKey() != null && currentData.getSortKey() != null || prevData.getSortKey() == currentData.getSortKey())) {
                viewHold.headerView.setVisibility(View.GONE);
            } else {
                viewHold.headerView.setVisibility(View.VISIBLE);

                viewHold.headerText.setText(currentData.getSortKey());
            }
            if ((nextData != null && (TextUtils.isEmpty(nextData.getSortKey()) || TextUtils.isEmpty(currentData.getSortKey()) || nextData.getSortKey().equals(currentData.getSortKey()))) &&
                    (nextData.getSortKey() != null && currentData.getSortKey() != null || nextData.getSortKey() == currentData.getSortKey())) {
                viewHold.divider.setVisibility(View.VISIBLE);
            } else {
                viewHold.divider.setVisibility(View.GONE);
            }
        }

        public void bindContact(final ContactViewHolder holder, int position) {
            Contacts contact = (Contacts) getItem(position);
            // The click listeners find their contact through this tag, so it must be set on every
            // bind because holders are recycled.
            holder.itemView.setTag(contact);
            bindSectionHeader(holder, position);
            String name = contact.getName();
            String origin = contact.getPhone();
            String phone = origin;
            holder.nameView.setText(name);
            holder.phoneView.setText(phone);
            // Sets the icon on each bind so a recycled holder does not keep the previous row's
            // icon.
            if (contact.isSel()) {
                holder.showSelected();
            } else {
                holder.showUnselected();
            }
            if (name.substring(name.length() - 1).equals("\uff08")
                    || name.substring(name.length() - 1).equals("\uff09")
                    || name.substring(name.length() - 1).equals("\u3010")
                    || name.substring(name.length() - 1).equals("\u3011")
                    || name.substring(name.length() - 1).equals("(")
                    || name.substring(name.length() - 1).equals(")")
                    || name.substring(name.length() - 1).equals("[")
                    || name.substring(name.length() - 1).equals("]")) {

            }
        }

        /**
         * 如果仅允许单选，则每次选择均自动清除其他条目的选择状态
         */
        private void deselectOthers(final Contacts selected) {
            if (multipleDisabled) {
                // Observable.range without a scheduler emits synchronously when subscribed, so
                // every contact in contactsList, filtered out or not, is updated before
                // notifyDataSetChanged runs.
                rx.Observable.range(0, contactsList.size())
                        .map(new rx.functions.Func1<Integer, Contacts>() {
                            @Override
                            public Contacts call(Integer position) {
                                return toContact(position);
                            }

                            public Contacts toContact(Integer position) {
                                return contactsList.get(position);
                            }

                        })
                        .subscribe(new rx.functions.Action1<Contacts>() {
                            @Override
                            public void call(Contacts c) {
                                deselect(c);
                            }

                            public void deselect(Contacts c) {
                                // Compares by reference, so only the exact clicked object keeps
                                // its selection.
                                if (c != selected) {
                                    c.setSel(false);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Looks up the row's views once per holder so binding does not search the view tree again.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, phoneView;
        public ImageView selectIcon;
        public View headerView, divider;
        public TextView headerText;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contact_name);
            phoneView = itemView.findViewById(R.id.contact_phonenumber);
            selectIcon = itemView.findViewById(R.id.contact_item_sel);
            headerView = itemView.findViewById(R.id.topHeader);
            headerText = itemView.findViewById(R.id.headerChar);
            divider = itemView.findViewById(R.id.divider);
        }

        public void showSelected() {
            // Does nothing when the inflated row has no contact_item_sel view.
            if (selectIcon != null) {
                selectIcon.setImageResource(R.mipmap.icon_user_select_c);
            }
        }

        public void showUnselected() {
            if (selectIcon != null) {
                selectIcon.setImageResource(R.mipmap.icon_user_select_n);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in loadContactsIfPermitted.
        if (requestCode == 1) {
            // A grant loads and shows the contacts; a denial, or an empty result array, shows a
            // toast and closes the host activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scheduleFilter();
            } else {
                showToastRes(R.string.read_permission_failed);
                getActivity().finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
