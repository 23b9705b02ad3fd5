/*
 * Robolectric tests for the news screens against the Backend rule's data: a category list that
 * loads a second page when scrolled to its end and opens an article, a knowledge list for a stage,
 * and a category with no articles that shows the empty view. Screens get their arguments as
 * positional string extras built by open.
 */
package com.cyvaza.bbcat.activity.news;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Extras are keyed by position, so open(cls, "41", "备孕期") puts "41" under "0" and the title
     * under "1".
     */
    static Intent open(Class<?> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i++) {
            intent.putExtra(String.valueOf(i), extras[i]);
        }
        return intent;
    }

    @Test
    public void categoryListPagesOnScrollAndOpensTheArticle() throws Exception {
        // The title bar shows the second extra.
        InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class, open(InfoListActivity.class, "41", "备孕期")).setup().get();
        assertEquals("备孕期", ((TextView) list.findViewById(R.id.title_bar_title)).getText().toString());
        final ListView rows = list.findViewById(R.id.list_view);
        // The first page holds 10 rows.
        Backend.await(() -> rows.getCount() == 10);
        // Selecting the last row of the page makes the list ask for the next one, which brings it
        // to 12.
        rows.setSelection(9);
        Backend.await(() -> rows.getCount() == 12);

        // Builds the view of row 11 through the adapter and clicks it.
        rows.getAdapter().getView(11, null, rows).findViewById(R.id.ll_item).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The article id, "12", goes to the detail screen under key "0".
        assertEquals("12", detail.getSerializableExtra("0"));

        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        final TextView title = article.findViewById(R.id.tv_title);
        // The title is filled once the article has loaded.
        Backend.await(() -> title.getText().length() > 0);
        assertEquals("备孕期的饮食（12）", title.getText().toString());
        assertEquals("1人阅读", ((TextView) article.findViewById(R.id.tv_view)).getText().toString());
    }

    @Test
    public void knowledgeListShowsTheStageAndAnEmptyOneSaysSo() throws Exception {
        KnowledgeListActivity list = Robolectric.buildActivity(KnowledgeListActivity.class, open(KnowledgeListActivity.class, "2", "婴幼儿")).setup().get();
        final ListView rows = list.findViewById(R.id.list_view);
        // Stage 2 holds two entries.
        Backend.await(() -> rows.getCount() == 2);
        assertEquals("婴幼儿的辅食（1）", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_title)).getText().toString());

        InfoListActivity empty = Robolectric.buildActivity(InfoListActivity.class, open(InfoListActivity.class, "99", "空")).setup().get();
        final TextView tv_empty = empty.findViewById(R.id.tv_empty);
        // Category 99 has no articles, so the empty view is made visible.
        Backend.await(() -> tv_empty.getVisibility() == android.view.View.VISIBLE);
    }
}
