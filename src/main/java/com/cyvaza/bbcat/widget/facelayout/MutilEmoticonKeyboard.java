/*
 * Builds its pages once in the constructor: the whole CHONGZI array as the first page, then
 * CHONGNIANG cut into chunks of BIG_PAGE_SIZE, each chunk followed by an extra item whose text is
 * the DELETE marker, all paged through a ViewPager with PageSetAdapter. Taps arrive as adapter
 * items and are applied to the EditText given by setupWithEditText; until that call they are
 * ignored.
 */
package com.cyvaza.bbcat.widget.facelayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvaza.bbcat.widget.facelayout.bean.EmoticonSet;
import com.cyvaza.bbcat.widget.facelayout.bean.Emojicon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoticon keyboard of the comment bars: the 虫子 set on the first page, the 虫娘 set on the
 * next pages with a delete cell each. A tapped emoticon goes into the bound EditText at the
 * cursor as its bracketed text; the delete cell deletes like the backspace key.
 */
public class MutilEmoticonKeyboard extends LinearLayout {

    private static final int BIG_PAGE_SIZE = 7;
    private static final String DELETE = "[删除]";

    private EditText editText;

    public MutilEmoticonKeyboard(Context context) {
        this(context, null);
    }

    public MutilEmoticonKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        List<List<Emojicon>> pages = new ArrayList<>();
        pages.add(Arrays.asList(EmoticonSet.CHONGZI));
        // e.g. 16 emoticons give pages of 7, 7 and 2, each then made one longer by the delete
        // item.
        for (int i = 0; i < EmoticonSet.CHONGNIANG.length; i += BIG_PAGE_SIZE) {
            // The sublist is copied into an ArrayList because the Arrays.asList view cannot grow
            // to take the delete item.
            List<Emojicon> page = new ArrayList<>(Arrays.asList(EmoticonSet.CHONGNIANG)
                    .subList(i, Math.min(i + BIG_PAGE_SIZE, EmoticonSet.CHONGNIANG.length)));
            page.add(Emojicon.fromAssets(null, DELETE));
            pages.add(page);
        }
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PageSetAdapter(context, pages, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEmojiconClick((Emojicon) parent.getAdapter().getItem(position));
            }
        }));
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setupWithEditText(EditText editText) {
        this.editText = editText;
    }

    private void onEmojiconClick(Emojicon emojicon) {
        if (editText == null) {
            return;
        }
        if (DELETE.equals(emojicon.getEmoji())) {
            // A single key-down is dispatched, with no key-up after it.
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            return;
        }
        // Selection indices are -1 when there is no selection, so they are clamped to 0. Ordering
        // start and end handles a selection made backwards, and a non-empty selection is replaced
        // by the text.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }
}
