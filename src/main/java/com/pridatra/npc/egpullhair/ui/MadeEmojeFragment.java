/*
 * Lists the rows of db_table_name_subject whose id matches the subjectId argument in a horizontal
 * list, and reports a tapped row to the host activity. onCreateView reads the argument and
 * inflates the layout once, keeping it in rootView. The rows are reloaded every time the view is
 * requested, and onDestroyView detaches the kept view from its container so it can be attached
 * again.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.ImageListAdapter;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.view.HorizontalListView;
import com.pridatra.npc.egpullhair.view.OnValuesSetListener;

import java.util.List;

public class MadeEmojeFragment extends Fragment{
    private HorizontalListView emojiList;

    private ImageListAdapter emojiAdapter;
    private OnValuesSetListener selectListener;
    private View rootView;
    private int subjectId;

    /**
     * Only ever 1 here; it is sent along with each picked row.
     */
    private int selectedType = 1;

    /**
     * Each call builds a new adapter. The click listener captures this call's list, so a tap
     * reports the row at that position in the latest load. For example, tapping position 2 marks
     * item 2 through setPosition, redraws the list and sends list.get(2).
     */
    private void loadEmojis(int subjectId) {
        Log.i("aa",subjectId+"");
        String sql = "select * from " + "db_table_name_subject" + " where "+"id"+" = "+ "'" + subjectId + "'";
        Log.i("aa",sql+"<<<<<<sql");

        // 查询表获取游标
        Cursor cursor = DatabaseHelper.openReadableDatabase(getActivity())
                .rawQuery(sql, null);

        final List<ContentValues> list = DatabaseHelper.getInstance(getActivity()).readSubjects(
                cursor);
        emojiAdapter = new ImageListAdapter();
        emojiAdapter.setContext(getActivity());
        emojiAdapter.setItems(list);
        emojiList.setAdapter(emojiAdapter);
        emojiAdapter.notifyDataSetChanged();
        emojiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                emojiAdapter.setPosition(position);
                emojiAdapter.notifyDataSetChanged();
                if (selectListener != null) {
                    // When the host does not implement OnValuesSetListener, a tap still highlights
                    // the row but reports nothing.
                    selectListener.onValuesSet(list.get(position), selectedType);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity takes the tapped row, and the subject comes with the arguments (0
        // when none is given).
        if (getActivity() instanceof OnValuesSetListener) {
            selectListener = (OnValuesSetListener) getActivity();
        }
        if (getArguments() != null) {
            subjectId = getArguments().getInt("intentkey_value");
        }
        // The layout is inflated only on the first call; later calls reuse rootView and just
        // reload its rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_made_emoje, container,
                    false);
            emojiList = rootView
                    .findViewById(R.id.emojlist);
          loadEmojis(subjectId);

        }  else {
            loadEmojis(subjectId);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A view that still has a parent cannot be added to another container, so the kept view is
        // removed here before onCreateView returns it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
        super.onDestroyView();
    }
}
