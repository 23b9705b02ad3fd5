/*
 * Exercises the tool editor screen. The home screen's chosen and full tool lists are first saved
 * through MenuHelper, then the screen is built. The test opens one tool outside editing, then adds
 * and removes tools against the three-to-seven limit. Finally it saves, and checks the choice in
 * the backend store, in the preferred list and in a broadcast. tool() turns a row of the backend's
 * tools table into a MenuItem, and cell() finds a named tool's cell in a group row after a layout
 * pass.
 */
package com.cyvaza.bbcat.activity.tools;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.MenuItem;
import com.cyvaza.bbcat.method.MenuHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyToolsTest {

    /**
     * A fresh Backend rule for each test, whose server store the test seeds and reads.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * The id, name and icon are cast straight from the row. A row holding a non-string value
     * therefore fails here. The flag becomes the string "1" or "0".
     */
    static MenuItem tool(Map<String, Object> row, String group, boolean selected) {
        MenuItem item = new MenuItem();
        item.setId((String) row.get("id"));
        item.setName((String) row.get("name"));
        item.setIcon((String) row.get("icon"));
        item.setGroup(group);
        item.setSelected(selected ? "1" : "0");
        return item;
    }

    /** The cell of {@code name} in group row {@code group} of the tools list, laid out. */
    static View cell(EditActivity screen, int group, String name) {
        // Idling the main looper first lets adapter updates posted by the previous click land
        // before the grid is searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.edit);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The test uses row 0 for the tools already chosen and row 1 for those it can add. A row
        // that isn't laid out has no holder, and the lookup throws.
        ViewGroup grid = list.findViewHolderForAdapterPosition(group).itemView.findViewById(R.id.grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(Login.text(grid.getChildAt(i), R.id.tv_name))) {
                return grid.getChildAt(i);
            }
        }
        // A name missing from the grid fails the test here rather than returning null.
        throw new AssertionError("no " + name);
    }

    /** Tools as the home screen keeps them from the stand-in: the first four chosen. */
    @Test
    public void addRemoveWithinThreeToSevenThenSaveTheChoice() throws Exception {
        Login.as("1");
        List<MenuItem> mine = new ArrayList<>(), all = new ArrayList<>();
        for (Map<String, Object> row : backend.server.store.table("tools")) {
            // Ids 1 to 4 become the chosen four. An id that isn't a number throws
            // NumberFormatException.
            boolean chosen = Integer.parseInt((String) row.get("id")) <= 4;
            if (chosen) {
                mine.add(tool(row, "favorite", true));
            }
            all.add(tool(row, "recommend_tool", chosen));
        }
        MenuHelper.savePreferFavoriteList(mine);
        MenuHelper.savePreferColdWeaponList(all);

        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class).setup();
        EditActivity tools = controller.get();
        assertEquals(4, ((ViewGroup) tools.findViewById(R.id.editoe_tool_layout)).getChildCount());
        // Outside editing a tool opens its screen.
        cell(tools, 0, "宝宝血型").performClick();
        assertEquals(BabyBloodActivity.class.getName(), Login.next(tools).getComponent().getClassName());

        tools.findViewById(R.id.editor_tool).performClick();
        for (String name : new String[]{"月子餐", "备孕期", "孕期"}) {
            // The four chosen tools plus these three make seven, the upper limit, so the next add
            // is refused with a toast.
            cell(tools, 1, name).findViewById(R.id.add_tool).performClick();
        }
        cell(tools, 1, "妈妈词典").findViewById(R.id.add_tool).performClick();
        assertEquals("不能多于七个工具", ShadowToast.getTextOfLatestToast());
        // Seven tools minus four removals leaves three, the lower limit. The fifth removal is
        // therefore refused, and its toast is the latest one.
        for (String name : new String[]{"身体测评", "疫苗提醒", "喂养记录", "月子餐", "备孕期"}) {
            cell(tools, 0, name).findViewById(R.id.add_tool).performClick();
        }
        assertEquals("不能少于三个工具", ShadowToast.getTextOfLatestToast());
        tools.findViewById(R.id.title_bar_right).performClick();

        // The save reaches the backend asynchronously, so the test waits for the row before
        // reading its ids.
        Backend.await(() -> backend.server.store.first("toolselect", "uid", "1") != null);
        assertEquals("4,6,7", backend.server.store.first("toolselect", "uid", "1").get("ids"));
        assertEquals(3, MenuHelper.getPreferFavoriteList().size());
        // Done drops the own-tools header again.
        assertEquals(1, ((RecyclerView) tools.findViewById(R.id.edit)).getAdapter().getItemCount());
        // The broadcast is checked only after the screen is destroyed, so one sent at any point up
        // to destroy is found.
        controller.pause().stop().destroy();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "refreshMainListData".equals(i.getAction())));
    }
}
