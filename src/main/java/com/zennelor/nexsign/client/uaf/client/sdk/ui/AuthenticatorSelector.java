/*
 * Shows the authenticators that the base activity parsed from the launching intent as a
 * single-choice list and returns the user's pick as the activity result. onCreate builds the list,
 * and a row click stores its position in selectedIndex and enables OK. OK reports that position
 * through sendConfirmMessage. Cancel, Back, or a recreation from saved state report cancellation
 * instead. Each row's title and icon come from the authenticator's user verification value,
 * falling back to its AAID and embedded icon, or to a placeholder image.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.ui;

import android.app.Activity;
import android.content.Context;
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

/**
 * Class representing the Authenticator Selection process
 * 
 */
public class AuthenticatorSelector extends BaseAuthenticatorSelectorActivity {
    private static final String TAG = AuthenticatorSelector.class.getSimpleName();

    /**
     * Row position of the last click. It is UNSELECTED (-1) from onCreate until a click, and it is
     * the index returned to the caller on OK.
     */
    private Integer selectedIndex;
    /**
     * Static, so it is shared across instances; a row click cancels any toast it holds and clears
     * it.
     */
    private static Toast toast;
    /**
     * The base activity's own list, so row positions, this list's indices and the returned index
     * all match.
     */
    private List<AuthenticatorInfoMessage> authenticatorInfoList;

    private void setUpList() {
        List<String> authenticatorTitleList = new ArrayList<String>();
        // The adapter gets only titles, but getView reads this same list by position, so the two
        // must keep the same order and size.
        authenticatorInfoList = getAuthenticatorInfoList();
        for (int i = 0; i < authenticatorInfoList.size(); i++) {
            authenticatorTitleList.add(authenticatorInfoList.get(i).getTitle());
        }
        AuthenticatorAdapter adapter = new AuthenticatorAdapter(AuthenticatorSelector.this,
                authenticatorTitleList);
        ListView lv = (ListView) findViewById(R.id.listViewAuthSelection);
        lv.setAdapter(adapter);
        /*
         * Listener for handling the click of the list
         */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Log.v(TAG, "Clicked at " + position);
                ((AuthenticatorAdapter) a.getAdapter()).notifyDataSetChanged();
                // Cancel any toast still showing before recording the new choice.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                selectedIndex = position;
                // OK starts disabled and is enabled by the first click, so it can only report a
                // real row position.
                Button okButton = (Button) findViewById(R.id.okButton);
                okButton.setEnabled(true);
            }
        });
    }

    /**
     * the backButton does the same as cancel
     */
    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed() is clicked");
        // The result must be set before super.onBackPressed() finishes the activity, or the caller
        // gets a cancel without the IsSelected and index extras.
        sendCancelMessage();
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "Enter onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
        // Applied with force=true before setContentView so the inflated views pick up the
        // transparent background.
        getTheme().applyStyle(R.style.SdkBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A non-null bundle means the system recreated this activity. The selection is not
        // restored; the caller is told it was cancelled and the activity closes.
        if (savedInstanceState != null) {
            Log.d(TAG, "Authenticator Selector Activity is finished. because it is resumed.");
            sendCancelMessage();
            finish();
            return;
        }

        // Content is set after the window-feature requests, which Android requires to come before
        // setContentView.
        setContentView(R.layout.abd_sdk_authenticator_selection_sdk);

        // initialize the default selected index.
        selectedIndex = UNSELECTED;

        setUpList();

        Button okButton = (Button) findViewById(R.id.okButton);
        /*
         * Listener for handling "OK" button click. Returns the previously selected authenticator index to the caller
         */
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "OK button is clicked");
                // selectedIndex is unboxed to int here; because OK is enabled only after a click,
                // it holds a row position.
                sendConfirmMessage(selectedIndex);

                finish();
            }
        });
        // Keeps OK from sending the UNSELECTED index before any row is chosen.
        okButton.setEnabled(false);

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        /*
         * Listener for handling "Cancel". Informs the caller that the user canceled the authenticator selection process
         */
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v(TAG, "Cancel button is clicked");
                sendCancelMessage();

                finish();
            }
        });
        cancelButton.setEnabled(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        Log.v(TAG, "Enter onPause()");
        super.onPause();
    }

    /**
     * Being an inner class, the adapter reads the activity's authenticatorInfoList, selectedIndex
     * and resources directly.
     */
    final class AuthenticatorAdapter extends ArrayAdapter<String> {

        public AuthenticatorAdapter(Activity context, List<String> authenticatorTitleList) {
            // The title list passed here sets the row count; getView overwrites the displayed text
            // with getTitle.
            super(context, R.layout.abd_sdk_list_authenticator_selection_sdk, authenticatorTitleList);
        }

        @Override
        public final View getView(int i, View convertView, android.view.ViewGroup parent) {
            // reuse views
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; its ViewHolder is kept in
            // the view's tag so reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.abd_sdk_list_authenticator_selection_sdk, null);
                // configure view holder
                holder = new ViewHolder();

                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.icon = (ImageView) convertView.findViewById(R.id.imageAuthenticator);
                holder.radio = (RadioButton) convertView.findViewById(R.id.radioSelection);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AuthenticatorInfoMessage optionsMessage = authenticatorInfoList.get(i);
            holder.title.setText(getTitle(optionsMessage));
            // The same message is passed as both arguments, so the embedded icon and the
            // verification value come from one authenticator.
            Bitmap icon = getIcon(authenticatorInfoList.get(i), optionsMessage);
            // A null icon can come only from getIcon's default branch, and it is replaced by the
            // placeholder drawable.
            holder.icon.setImageBitmap(icon == null
                    ? BitmapFactory.decodeResource(convertView.getResources(), R.drawable.abd_sdk_abd_sdk_noimg) : icon);

            // The null check guards the unboxing; with selectedIndex at -1 no row is checked.
            if (selectedIndex != null && i == selectedIndex) {
                holder.radio.setChecked(true);
            } else {
                holder.radio.setChecked(false);
            }

            // for talkback
            convertView.setContentDescription("[" + optionsMessage.getTitle() + "]\n" + optionsMessage.getDescription());
            return convertView;
        }

        /*
         * Holder for the Authenticator Title and Icon
         */
        private final class ViewHolder {
            TextView title;
            ImageView icon;
            RadioButton radio;
        }
        
        /**
        *
        * Get the display title of the Authenticator from its user verification method.
        * Unknown methods are shown by their AAID.
        */
       private String getTitle(AuthenticatorInfoMessage optionsMessage) {
           // The Integer is unboxed so it can be switched on; only exact values match a case.
           int aaidMode = optionsMessage.getUserVerification();
           // user verification method flags
           switch (aaidMode) {
               case 4:
            	   String description = getResources().getString(R.string.abd_sdk_passcode);
            	   // For value 4, an AAID containing "0024#FE01" swaps the passcode label for the
            	   // EMV card label; getIcon makes the same test for the icon.
            	   if (optionsMessage.getAaID().contains("0024#FE01")) {
            		   description = getResources().getString(R.string.abd_sdk_emvcard);
            	   }
                   return description;
               case 8:
                   return getResources().getString(R.string.abd_sdk_voice);
               case 16:
                   return getResources().getString(R.string.abd_sdk_face_print);
               case 64:
                   return getResources().getString(R.string.abd_sdk_eye_print);
               case 2:
                   return getResources().getString(R.string.abd_sdk_finger_print);
               // 1048 matches only as this exact value and shows the face and voice labels joined
               // with " + ".
               case 1048:
                   StringBuilder title = new StringBuilder();
                   title.append(getResources().getString(R.string.abd_sdk_face_print)).append(" + ")
                        .append(getResources().getString(R.string.abd_sdk_voice));
                   return title.toString();
               default:
                   // Any other value, for example 32, shows the AAID in parentheses.
                   return "(" + optionsMessage.getAaID()+ ")";
           }
       }
       
       /**
        * Get the icon for the user verification method; unknown methods use the icon of the Authenticator Info.
        */
       private Bitmap getIcon(AuthenticatorInfoMessage info, AuthenticatorInfoMessage optionsMessage) {
           // Decoded before the switch, so it runs for every row even when a fixed drawable is
           // returned. It is null when the icon is absent, lacks the PNG data-URL prefix, or fails
           // base64 decoding.
           Bitmap icon = info.getBitmapIcon();
           int aaidMode = optionsMessage.getUserVerification();
           switch (aaidMode) {
               case 4:
            	   int iconId = R.drawable.abd_sdk_icon_pincode;
            	   if (optionsMessage.getAaID().contains("0024#FE01")) {
            		    iconId = R.drawable.adb_sdk_icon_emvcard;
            	   }
                   return BitmapFactory.decodeResource(getResources(), iconId);
               case 8:
                   return BitmapFactory.decodeResource(getResources(), R.drawable.abd_sdk_icon_voice);
               case 16:
                   return BitmapFactory.decodeResource(getResources(), R.drawable.abd_sdk_icon_face);
               case 64:
                   return BitmapFactory.decodeResource(getResources(), R.drawable.abd_sdk_icon_eyeprint);
               case 2:
                   return BitmapFactory.decodeResource(getResources(), R.drawable.abd_sdk_icon_finger);
               case 1048:
                   return BitmapFactory.decodeResource(getResources(), R.drawable.abd_sdk_icon_face_voice);
               default:
                   // May be null; getView then shows the placeholder image.
                   return icon;
           }
       }
    }
}
