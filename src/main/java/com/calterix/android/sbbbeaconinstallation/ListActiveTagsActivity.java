/*
 * Shows the active tag IDs passed in the launching intent as rows of a list. onCreate copies the
 * serialized "LIST" extra into strings, then builds one TableItem per tag and binds a TableAdapter
 * to the ListView.
 */
package com.calterix.android.sbbbeaconinstallation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.calterix.android.sbbbeaconinstallation.tableview.TableAdapter;
import com.calterix.android.sbbbeaconinstallation.tableview.TableItem;
import com.calterix.android.sbbbeaconinstallation.tableview.TableItemCreator;

import java.util.ArrayList;
import java.util.List;

public class ListActiveTagsActivity extends AppCompatActivity {

    private TableAdapter adapter = null;
    private ListView listView = null;

    private List<String> activeTags = null;
    private ArrayList<TableItem> currentItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_active_tags);

        try {
            activeTags = new ArrayList<>();

            // The extra must be an Object array, and each element's toString is used. A missing
            // extra or another type throws, and the empty catch leaves the list without an
            // adapter.
            for (Object tag : (Object[]) getIntent().getExtras().getSerializable("LIST")) {
                activeTags.add(tag.toString());
            }

            listView = (ListView) findViewById(R.id.listView);

            currentItems = createCurrentItems();

            adapter = new TableAdapter(this, currentItems);
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the tag order and builds each row with TableItemCreator.createActiveItem.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> tableItems = new ArrayList<>();

        for (String tag : activeTags) {
            tableItems.add(TableItemCreator.createActiveItem(tag));
        }

        return tableItems;
    }
}
