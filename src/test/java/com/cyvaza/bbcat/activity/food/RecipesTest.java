/*
 * Walks the recipe screens: categories, a paged recipe list, a recipe's detail with its materials,
 * steps and favourite, the step pager, and search. rows waits until a RecyclerView's adapter holds
 * enough items, then measures and lays it out 1080 px wide at the given height, so
 * findViewHolderForAdapterPosition can return rows. title reads the name from a laid-out row.
 * Signing in, catching started intents and reading text come from the Login helper.
 */
package com.cyvaza.bbcat.activity.food;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.tools.Login;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    @Rule
    public Backend backend = new Backend();

    /** Lays a list out {@code height} px high once it holds {@code count} rows (footer included). */
    static RecyclerView rows(android.app.Activity screen, int id, final int count, int height) throws Exception {
        final RecyclerView rows = screen.findViewById(id);
        // count is a minimum. Callers that need an exact count assert it afterwards.
        Backend.await(() -> rows.getAdapter().getItemCount() >= count);
        // The height decides how many rows get views, so callers that read later positions pass
        // 2000.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, height);
        return rows;
    }

    static String title(RecyclerView rows, int position) {
        // Works only for positions that rows laid out; otherwise findViewHolderForAdapterPosition
        // returns null.
        return Login.text(rows.findViewHolderForAdapterPosition(position).itemView, R.id.txt_food_name);
    }

    @Test
    public void categoryPagesOfRecipesThenARecipeWithItsStepsAndFavourite() throws Exception {
        Login.as("1");
        FoodCategoryActivity home = Robolectric.buildActivity(FoodCategoryActivity.class).setup().get();
        RecyclerView categories = rows(home, R.id.category_recycleview, 4, 200);
        assertEquals("粥", Login.text(categories.findViewHolderForAdapterPosition(1).itemView, R.id.category_name));
        // The category at position 1 starts the list screen through its ll_item view.
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_item).performClick();

        // 14 porridges: ten, then scrolling to the end loads the other four.
        final FoodListActivity list = Robolectric.buildActivity(FoodListActivity.class, Login.next(home)).setup().get();
        // Eleven is ten recipes plus the footer row.
        final RecyclerView recipes = rows(list, R.id.recycleview, 11, 2000);
        assertEquals("南瓜粥", title(recipes, 0));
        // Scrolling to position 10, the footer, triggers the next page. Three seconds of looper
        // time let the scroll run, and 15 is then 14 recipes plus the footer.
        recipes.smoothScrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Backend.await(() -> recipes.getAdapter().getItemCount() == 15);

        // After jumping back to the top, the list is laid out again so row 0 has a holder to
        // click.
        recipes.scrollToPosition(0);
        rows(list, R.id.recycleview, 15, 2000);
        recipes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item).performClick();
        final FoodDetailActivity detail = Robolectric.buildActivity(FoodDetailActivity.class, Login.next(list)).setup().get();
        final ListView steps = detail.findViewById(R.id.list_view);
        // Five entries, of which positions 2 and 3 are the two step rows, as the next test reads
        // them.
        Backend.await(() -> steps.getAdapter().getCount() == 2 + 2 + 1);
        View page = detail.getWindow().getDecorView();
        assertEquals("南瓜粥", Login.text(page, R.id.food_name));
        assertEquals("食材要新鲜。", Login.text(page, R.id.tip_txt));
        // The two materials are child views of food_material_layout, not list entries.
        assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.food_material_layout)).getChildCount());
        detail.findViewById(R.id.favorite_btn).performClick();
        Backend.await(() -> "已收藏".equals(Login.text(detail.getWindow().getDecorView(), R.id.favorite_btn)));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The favourite must also reach the store as one food_favorites row for uid 1.
        assertEquals(1, backend.server.store.where("food_favorites", "uid", "1").size());

        // The second step row opens the step pager there.
        steps.performItemClick(null, 3, 3);
        Intent stepIntent = Login.next(detail);
        assertEquals(1, stepIntent.getIntExtra("1", -1));
        FoodStep1Activity stepPager = Robolectric.buildActivity(FoodStep1Activity.class, stepIntent).setup().get();
        assertEquals("小火煮熟，搅匀即可。", Login.text(stepPager.getWindow().getDecorView(), R.id.txt_step));
        ((ViewPager) stepPager.findViewById(R.id.viewpage)).setCurrentItem(0);
        assertEquals("准备南瓜、大米。", Login.text(stepPager.getWindow().getDecorView(), R.id.txt_step));
    }

    /** A recipe's step rows are numbered from one, as the steps are read. */
    @Test
    public void stepRowsAreNumberedFromOne() throws Exception {
        Login.as("1");
        // Recipe id 503 is opened directly through extra "0".
        FoodDetailActivity detail = Robolectric.buildActivity(FoodDetailActivity.class, new Intent().putExtra("0", "503")).setup().get();
        final ListView steps = detail.findViewById(R.id.list_view);
        Backend.await(() -> steps.getAdapter().getCount() == 2 + 2 + 1);
        assertEquals("步骤1", Login.text(steps.getAdapter().getView(2, null, steps), R.id.txt_step));
        assertEquals("步骤2", Login.text(steps.getAdapter().getView(3, null, steps), R.id.txt_step));
    }

    /** A word finds the recipes with it in the title or materials; an empty word lists them all. */
    @Test
    public void searchByWordAndWithAnEmptyWord() throws Exception {
        FoodSearchActivity search = Robolectric.buildActivity(FoodSearchActivity.class).setup().get();
        EditText word = search.findViewById(R.id.search_edt);
        word.requestFocus();
        // The host's activity reports its focused view only when told.
        shadowOf(search).setCurrentFocus(word);
        word.setText("南瓜");
        // Only the Enter key's ACTION_DOWN is sent, and the search must run on it.
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The word finds exactly two recipes. The first row's food_material shows that recipe's
        // materials.
        RecyclerView found = rows(search, R.id.search_recycleview, 2, 2000);
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals("南瓜粥", title(found, 0));
        assertEquals("南瓜、大米", Login.text(found.findViewHolderForAdapterPosition(0).itemView, R.id.food_material));

        word.setText("");
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // An empty word must give eleven rows, with a different recipe first than the word search
        // gave.
        found = rows(search, R.id.search_recycleview, 11, 2000);
        assertEquals(11, found.getAdapter().getItemCount());
        assertEquals("大米米糊", title(found, 0));
    }
}
