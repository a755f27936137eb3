/*
 * Shows the parsed authenticator entries as a single-choice list and hands the user's pick back to
 * the activity that started it. onCreate reads JSON strings from the "AuthenticatorInfoList" extra
 * and keeps those that parse, and populateList binds their titles to the adapter. A tap stores the
 * position in selectedIndex, redraws the rows and enables OK; a long press shows the row's content
 * description in a toast. OK returns RESULT_OK with IsSelected true and the index, while Cancel,
 * Back, pausing or a recreated instance return RESULT_CANCELED with IsSelected false and a null
 * index.
 */
package com.zennelor.nexsign.client.uaf.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.common.Log;

import java.util.ArrayList;
import java.util.List;

public class AuthenticatorSelector extends Activity {
    private static final String TAG = "AuthenticatorSelector";
    /**
     * Null marks "nothing selected", both in selectedIndex and in the index extra of a cancelled
     * result.
     */
    private static final Integer noSelectionIndex = null;
    /**
     * Static, so one toast is shared by all instances and reused: a later long press only swaps
     * its text, and a tap cancels it.
     */
    private static Toast toast;
    private final List<AuthenticatorInfoMessage> authenticatorInfos = new ArrayList<AuthenticatorInfoMessage>();
    private Integer selectedIndex;

    private void populateList() {
        List<String> titles = new ArrayList<String>();
        for (AuthenticatorInfoMessage msg : authenticatorInfos) {
            titles.add(msg.getTitle());
        }
        // Titles are added in the same order as authenticatorInfos, so an adapter position is also
        // an index into that list, and getView relies on this.
        final AuthenticatorAdapter adapter = new AuthenticatorAdapter(this, titles);
        final ListView list = (ListView) findViewById(R.id.listAuthSelection);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                final String message = "Clicked at " + position;
                Log.v(TAG, message);
                AuthenticatorAdapter arrayAdapter = (AuthenticatorAdapter) parent.getAdapter();
                // The redraw this schedules runs after the handler returns, so getView sees the
                // new selectedIndex and moves the radio check to the tapped row.
                arrayAdapter.notifyDataSetChanged();

                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                //enable ok button
                selectedIndex = position;
                Button okButton = (Button) findViewById(R.id.okButton);
                okButton.setEnabled(true);
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
                AuthenticatorAdapter arrayAdapter = (AuthenticatorAdapter) parent.getAdapter();
                arrayAdapter.notifyDataSetChanged();

                Context context = item.getContext();
                // This is the "[title]\ndescription" text that getView stored on the row.
                String text = (String) item.getContentDescription();

                if (text != null && !text.isEmpty()) {
                    if (toast != null) {
                        toast.setText(text);
                    } else {
                        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    }

                    toast.show();
                }

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * The index is a null Integer, so it goes in through the Serializable overload of putExtra,
     * and the receiver reads null.
     */
    final void returnCancelledResult() {
        Intent result = new Intent();
        result.putExtra("IsSelected", false);
        result.putExtra("AuthenticatorInfoSelectedIndex", noSelectionIndex);
        setResult(Activity.RESULT_CANCELED, result);
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed() is clicked");
        returnCancelledResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "Enter onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);

        // Apply the transparent background style on top of the application theme.
        setTheme(this.getApplicationInfo().theme);
        getTheme().applyStyle(R.style.CltBackgroundTransparent, true);

        //remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(savedInstanceState != null) {
            // This activity don't support resuming cycle.
            Log.d(TAG, "Authenticator Selector Activity is finished. because it is resumed.");
            // Return failed result
            returnCancelledResult();
            finish();
            return;
        }

        // Window features such as the no-title request must be set before setContentView, which is
        // why this call comes after them.
        setContentView(R.layout.abd_clt_authenticator_selection);

        //Create by Using authenticator info list string.
        List<String> authenticatorInfoList = getIntent().getStringArrayListExtra("AuthenticatorInfoList");

        // Entries that fail to parse or validate are logged and dropped. List positions then count
        // only the kept entries and can differ from positions in the incoming extra.
        for(String authenticatorInfo : authenticatorInfoList) {
            AuthenticatorInfoMessage msg;

            try {
                msg = AuthenticatorInfoMessage.fromJson(authenticatorInfo);
                authenticatorInfos.add(msg);
            }
            catch(IllegalArgumentException | IllegalStateException e) {
                String errorMsg = "AuthenticatorInfoMessage.fromJson(authenticatorInfo=" + authenticatorInfo + ") occurred Exception.";
                Log.w(TAG, errorMsg);
            }
        }

        selectedIndex = noSelectionIndex;
        populateList();

        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "OK button is clicked");
                Intent result = new Intent();
                result.putExtra("IsSelected", true);
                // selectedIndex is non-null here, because OK is enabled only after a tap sets it.
                result.putExtra("AuthenticatorInfoSelectedIndex", selectedIndex);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        // disable ok button. user should select authenticator.
        okButton.setEnabled(false);

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "Cancel button is clicked");
                returnCancelledResult();
                finish();
            }
        });
        // cancel button is always enabled.
        cancelButton.setEnabled(true);
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "Enter onPause()");
        super.onPause();

        // Any pause, such as another activity coming to the front or the screen turning off, ends
        // the selection as cancelled, in line with the activity not supporting a resume.
        returnCancelledResult();
        finish();
    }

    final class AuthenticatorAdapter extends ArrayAdapter<String> {
        public AuthenticatorAdapter(Activity context, List<String> titles) {
            super(context, R.layout.abd_clt_list_authenticator_selection, titles);
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.abd_clt_list_authenticator_selection, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
                viewHolder.descView = (TextView) convertView.findViewById(R.id.textDesc);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.imageAuthenticator);
                viewHolder.radioView = (RadioButton) convertView.findViewById(R.id.radioSelection);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AuthenticatorInfoMessage authenticatorInfo = authenticatorInfos.get(position);
            viewHolder.titleView.setText(authenticatorInfo.getTitle());
            viewHolder.descView.setText(authenticatorInfo.getDescription());
            Bitmap icon = authenticatorInfos.get(position).getBitmapIcon();
            // Rows whose icon is missing or can't be decoded show the bundled placeholder image.
            if (icon == null) {
                icon = BitmapFactory.decodeResource(convertView.getResources(), R.drawable.abd_clt_noimg);
            }
            viewHolder.iconView.setImageBitmap(icon);

            // Both branches set the state, because a recycled row may still carry the check from
            // the position it showed before.
            if (selectedIndex != null && position == selectedIndex) {
                viewHolder.radioView.setChecked(true);
            }
            else {
                viewHolder.radioView.setChecked(false);
            }

            // The long-press toast also shows this text.
            String contentDescription = "[" + authenticatorInfo.getTitle() + "]\n" + authenticatorInfo.getDescription();
            convertView.setContentDescription(contentDescription);

            return convertView;
        }

        private final class ViewHolder {
            TextView titleView;
            TextView descView;
            ImageView iconView;
            RadioButton radioView;
        }
    }
}
