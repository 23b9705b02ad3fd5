/*
 * Shows the names of EditorVo items in a popup dropped below a given view. The rows follow the
 * order of the items list, so a tapped position maps back to its EditorVo. The popup closes before
 * the listener gets the choice. Build the popup, then call show to open it under the anchor.
 */
package com.cyvaza.bbcat.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.taixinyi.bean.EditorVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down under an anchor view listing hospitals or doctors; tapping one hands it to the listener
 * and closes the list.
 */
public class CustomPopupWindow extends PopupWindow {
    private final View anchor;

    public interface OnItemClickListern {
        void OnItemClick(EditorVo vo);
    }

    /**
     * The anchor is kept for show. Positions index into items, so the list must not change while
     * the popup is open.
     */
    public CustomPopupWindow(Activity activity, final List<EditorVo> items, View anchor, final OnItemClickListern listener) {
        super(activity);
        this.anchor = anchor;
        List<String> names = new ArrayList<>();
        for (EditorVo vo : items) {
            names.add(vo.getName());
        }
        ListView listView = new ListView(activity);
        listView.setId(R.id.editor_list);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.OnItemClick(items.get(position));
                }
            }
        });
        setContentView(listView);
        // Before the anchor is laid out its width is 0, so the popup falls back to MATCH_PARENT
        // instead of taking a zero width.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.white)));
        setFocusable(true);
        // With focus and outside touches enabled, a tap outside the popup closes it.
        setOutsideTouchable(true);
    }

    public void show() {
        showAsDropDown(anchor);
    }
}
