/*
 * Lets the user pick one name from the string list passed in the USER_NAME extra and returns that
 * choice to the launching activity. Names are shown as radio rows. Tapping a row stores its
 * position in selectedIndex, which the adapter reads to check that row's radio and the OK handler
 * reads to fetch the name. OK stays disabled until a row is tapped, then returns result -1
 * (RESULT_OK) with IsUserSelected true, the index and the name. Cancel and back both go through
 * cancelSelection, which returns result 0 with IsUserSelected false and a null index and name.
 */
package com.zennelor.nexsign.client.uaf.asm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennelor.nexsign.client.uaf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectorUI extends Activity {
    private static final String TAG = "SelectorUI";
    private final List<String> users = new ArrayList<>();
    /**
     * Null until a row is tapped; while it is null no radio is checked and OK stays disabled.
     */
    private Integer selectedIndex;
    private String selectedUser;

    final class UserAdapter extends ArrayAdapter<String> {

        private final class ViewHolder {
            RadioButton radioButton;
            TextView titleView;

            private ViewHolder() {
            }
        }

        public UserAdapter(Activity activity, List<String> list) {
            super(activity, R.layout.abd_asm_list_user_selector, list);
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            LayoutInflater layoutInflater = (LayoutInflater) SelectorUI.this.getSystemService("layout_inflater");
            if (view == null) {
                view = layoutInflater.inflate(R.layout.abd_asm_list_user_selector, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.textTitle);
                viewHolder.radioButton = (RadioButton) view.findViewById(R.id.radioSelection);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String str = SelectorUI.this.users.get(i);
            viewHolder.titleView.setText(str);
            // Both branches set the radio explicitly because a recycled row keeps the checked
            // state of whatever position it showed before.
            if (SelectorUI.this.selectedIndex == null || i != SelectorUI.this.selectedIndex.intValue()) {
                viewHolder.radioButton.setChecked(false);
            } else {
                viewHolder.radioButton.setChecked(true);
            }
            view.setContentDescription("[" + str + "]\n" + str);
            return view;
        }
    }

    private void setupListView() {
        // The adapter gets a copy of users in the same order. Because getView indexes users
        // directly, both lists must keep the same length and order.
        List arrayList = new ArrayList<>();
        for (String user : this.users) {
            arrayList.add(user);
        }
        UserAdapter userAdapter = new UserAdapter(this, arrayList);
        final ListView listView = (ListView) findViewById(R.id.listUserSelector);
        listView.setAdapter(userAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                ((UserAdapter) adapterView.getAdapter()).notifyDataSetChanged();
                SelectorUI.this.selectedIndex = i;
                ((Button) SelectorUI.this.findViewById(R.id.okButton)).setEnabled(true);
            }
        });
    }

    /**
     * Does not finish the activity; callers finish it afterwards. Result code 0 is
     * RESULT_CANCELED, and the index and user extras are sent as null.
     */
    final void cancelSelection() {
        this.selectedIndex = null;
        this.selectedUser = null;
        Intent intent = new Intent();
        intent.putExtra("IsUserSelected", false);
        intent.putExtra("UserSelectedIndex", this.selectedIndex);
        intent.putExtra("UserSelectedUser", this.selectedUser);
        setResult(0, intent);
    }

    @Override
    public void onBackPressed() {
        cancelSelection();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Objects.toString(bundle);
        super.onCreate(bundle);
        setContentView(R.layout.abd_asm_user_selector);
        // The launching intent is expected to supply this list. Each name becomes one row, in list
        // order.
        ArrayList<String> stringArrayListExtra = getIntent().getStringArrayListExtra("USER_NAME");
        Button button = (Button) findViewById(R.id.okButton);
        for (String str : stringArrayListExtra) {
            try {
                this.users.add(str);
            } catch (IllegalArgumentException e) {
            } catch (IllegalStateException e2) {
            }
        }
        setupListView();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectorUI.this.selectedUser = SelectorUI.this.users.get(SelectorUI.this.selectedIndex);
                Intent intent = new Intent();
                intent.putExtra("IsUserSelected", true);
                intent.putExtra("UserSelectedIndex", SelectorUI.this.selectedIndex);
                intent.putExtra("UserSelectedUser", SelectorUI.this.selectedUser);
                SelectorUI.this.setResult(-1, intent);
                SelectorUI.this.finish();
            }
        });
        button.setEnabled(false);
        Button button2 = (Button) findViewById(R.id.cancelButton);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectorUI.this.cancelSelection();
                SelectorUI.this.finish();
            }
        });
        button2.setEnabled(true);
    }
}
