/*
 * Edits one text value and returns it to the caller, offering earlier entries for the same key as
 * a history list the user can tap. In onViewCreated the arguments max_length, original_text, TITLE
 * and key_type configure it, and the history is loaded from AppDataStore under the
 * "EditTextFragment" section and key_type; it is written back on save and on detach. On creation
 * the activity's action bar is backed up and replaced by back and save items, and the back item,
 * the back key and a successful save each restore it with the backup count. Saving trims the text,
 * rejects empty input with a toast, adds new text to the history, puts it under "result_value" and
 * calls notifyResult.
 */
package com.dallelix.insurance.widget.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppDataStore;
import com.dallelix.insurance.modulebase.BaseFragment;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelAdapter;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelType;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;

public class EditTextFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

  private String title;
  String promptText;
  private String originalText;
  private String keyType = "";
  /**
   * -1 means no length limit; any other value from max_length installs a LengthFilter.
   */
  int maxLength = -1;

  private EditText editText;

  private ListView historyList;
  private ArrayList<String> history;
  private HistoryAdapter historyAdapter;

  /**
   * Count returned by backUpActionBarPanel; it is passed back to restoreActionBarPanel so that the
   * panel saved here is the one restored.
   */
  int backUpCount;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    backUpCount = moduleActivity.backUpActionBarPanel();
    ZALog.d("tester", "actionBarBackUpCount = " + backUpCount);
    PanelAdapter leftPanel = new PanelAdapter(getActivity(), PanelType.LEFT);
    leftPanel.addItem(getResources().getDrawable(R.mipmap.icon_back), null);
    PanelAdapter rightPanel = new PanelAdapter(getActivity(), PanelType.RIGHT);
    rightPanel.addItem(null, getResources().getString(R.string.save), getResources().getColor(R.color.white));
    setActionBarPanel2(leftPanel, rightPanel, new PanelAdapter.ItemClickListener() {
      @Override
      public void onItemClick(PanelType panelType, PanelAdapter panelAdapter, View view, int i) {
        if (panelType == PanelType.LEFT) {
          getActivity().onBackPressed();
          moduleActivity.restoreActionBarPanel(backUpCount);
        } else if (panelType == PanelType.RIGHT) {
          String text = editText.getEditableText().toString().trim();
          ZALog.d("setActionBarMenuItem onSave text = " + text);
          if (StringUtils.isEmpty(text)) {
            showToast(getString(R.string.not_empty, title));
            // The early return keeps the replaced action bar and the open fragment so the user can
            // correct the input.
            return;
          }

          if (!keyType.equals("")) {
            // New text is appended; text already present stays at its index, so saving adds no
            // duplicate. For example, with ["a","b"], saving "b" leaves the list unchanged and
            // saving "c" gives ["a","b","c"].
            int index = history.indexOf(text);
            if (index == -1) {
              history.add(text);
            } else {
              history.set(index, text);
            }
          }
          AppDataStore.instance.putValue("EditTextFragment", keyType, history);

          getResultData().putString("result_value", text);
          notifyResult();
          moduleActivity.restoreActionBarPanel(backUpCount);

        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayoutResId(R.layout.fragment_text_edit);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws the list so its rows match the current history list.
    if (!keyType.equals("")) {
      if (historyAdapter != null) {
        historyAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Bundle bundle = getArgs();
    if (bundle != null) {
      maxLength = bundle.getInt("max_length", -1);
      originalText = bundle.getString("original_text", "");
      title = bundle.getString("TITLE", "");
      keyType = bundle.getString("key_type", "");
      // This is checked only when arguments exist; with a bundle but no key_type the fragment
      // fails at once, since the history is keyed by it.
      if (keyType.equals("")) {
        throw new RuntimeException("u must set a key for this fragment");
      }
    }

    editText = view.findViewById(R.id.mid_value);
    editText.setText(originalText);
    if (maxLength != -1) {
      editText.setFilters(new InputFilter[] {
          new InputFilter.LengthFilter(maxLength) });
    }

    TextView promptTxt = view.findViewById(R.id.edit_prompt_text);
    if (!StringUtils.isEmpty(promptText)) {
      promptTxt.setText(promptText);
    }

    if (!keyType.equals("")) {
      // The stored value is cast unchecked to a list of strings; a missing entry starts an empty
      // history.
      history = (ArrayList<String>) AppDataStore.instance.getValue("EditTextFragment", keyType);
      if (history == null) {
        history = new ArrayList<String>();
      }
      historyList = view.findViewById(R.id.history_record_listview);
      historyAdapter = new HistoryAdapter();
      historyList.setOnItemClickListener(this);
      historyList.setAdapter(historyAdapter);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The back key is consumed on both down and up but acted on only at ACTION_DOWN, so one
      // press navigates back once.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        getActivity().onBackPressed();
        moduleActivity.restoreActionBarPanel(backUpCount);
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (!keyType.equals("")) {
      // Saves the history again on detach, so it is kept even when the fragment is left without
      // saving.
      AppDataStore.instance.putValue("EditTextFragment", keyType, history);
    }
  }

  @Override
  public void onClick(View v) {
    v.getId();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    editText.setText("");
    // Fills the field with the tapped entry and moves the cursor to its end for further editing.
    editText.setText(history.get(position));
    editText.setSelection(editText.getText().length());
  }

  private class HistoryAdapter extends BaseAdapter {

    @Override
    public int getCount() {

      return history.size();
    }

    @Override
    public Object getItem(int position) {

      return history.get(position);
    }

    @Override
    public long getItemId(int position) {

      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Builds a new row view on every call without reusing convertView; the padding values are in
      // pixels.
      TextView view = new TextView(getActivity());
      view.setText(history.get(position));
      view.setTextColor(Color.BLACK);
      view.setPadding(30, 15, 0, 15);
      return view;
    }

  }

}
