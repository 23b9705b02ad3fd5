/*
 * Reads every phone entry from the contacts provider and lists each one as name plus number. A
 * tapped row sends back that row's number. Two lists filled in the same loop keep the row and the
 * number at the same index.
 */
package com.cyvaza.bbcat.ezopen.scan;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a phone number from the contacts. The chosen number goes back with result code 200 under
 * "num".
 */
public class AddressBookActivity extends SimpleActivity {
    @ViewInject(R.id.contact_list)
    private ListView contact_list;
    /**
     * Runs parallel to the adapter rows, so a list position indexes straight into it.
     */
    private final List<String> numbers = new ArrayList<>();

    @Override
    public int setLayoutResID() {
        return R.layout.activity_address_book;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("通讯录").back();
        List<String> rows = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading fails. The null check below covers
        // a provider that returns no cursor.
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Both columns are read by index, following the order of the projection above:
                // name first, then number.
                rows.add(cursor.getString(0) + "  " + cursor.getString(1));
                numbers.add(cursor.getString(1));
            }
        } catch (SecurityException e) {
            // Without contacts permission the query throws. The list stays empty and the screen
            // still opens.
            toast("请允许读取通讯录");
        }
        contact_list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns result code 200 rather than RESULT_OK, so the caller must check for 200
                // to read the number.
                setResult(200, new Intent().putExtra("num", numbers.get(position)));
                finish();
            }
        });
    }
}
