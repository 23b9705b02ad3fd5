package com.cyvaza.bbcat.activity.news;

/**
 * The knowledge articles of one stage ("0" stage id: 1 pregnancy, 2 infant; "1" title), shown as
 * InfoListActivity shows a category.
 */
public class KnowledgeListActivity extends InfoListActivity {

    @Override
    protected String listUrl() {
        return "http://v2.app.example/api/news/knowledge";
    }
}
