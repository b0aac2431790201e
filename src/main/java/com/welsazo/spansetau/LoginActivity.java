/*
 * Runs the field login screen: it opens the shared database helper, adds any missing columns,
 * fills a user spinner for the stored customer and checks a PIN before opening SelectJobActivity.
 * Until the settings say the device is authorised, the screen is dimmed and a popup shows a device
 * code and takes a 16-character activation code. That code is checked against the first 16 hex
 * digits of an MD5 of the device code; on success the customer ID is saved and the users reload.
 * The menu can prompt the background DatabaseService to sync, return to the system chooser, or
 * fetch a replacement database file over FTP and then rerun LoadLogin.
 */
package com.welsazo.spansetau;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.welsazo.spansetau.adapters.spinners.UserSpinnerAdapter;
import com.welsazo.spansetau.db.service.DatabaseService;
import com.welsazo.spansetau.db.service.UpdateActivity;
import com.welsazo.spansetau.models.Customer;
import com.welsazo.spansetau.models.PDA_User;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class LoginActivity extends UpdateActivity {
    FrameLayout layoutLogin;
    Spinner cmbUsers;
    EditText txtPin;
    Button btnLogin;
    TextView txtVersionNo;

    /**
     * Holds the intent only when this activity itself started DatabaseService; it stays null if
     * the service was already running, so later logins call StartService again, which then just
     * sets its flag.
     */
    Intent mBackgroundServiceIntent;
    /**
     * Users for the current customer, as handed to the spinner adapter; replaced on every
     * LoadUsers call.
     */
    ArrayList<PDA_User> userList;

    //region Activation Fields

    public static final String hash1 = "3280gtho3r";
    public static final String hash2 = "89y43id893";
    /**
     * Lookup table mapping a 4-bit value to its uppercase hex digit, used by bytesToHex.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private PopupWindow popupActivate;
    /**
     * Android ID in the grouped, uppercase form shown in the popup, e.g. "0123 - 4567 - 89AB -
     * CDEF"; the separators are stripped again before hashing.
     */
    private String DeviceId;
    /**
     * The four 4-character input fields of the activation popup; they stay null until
     * SetupActivationEvents runs when the popup is shown.
     */
    TextView block1;
    TextView block2;
    TextView block3;
    TextView block4;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LoadLogin();
    }

    /**
     * Order matters here: the helper must exist and the column checks must run before any table is
     * read, and the controls must be found before LoadUsers sets the spinner adapter. DeviceId is
     * computed before CheckActivation because the popup displays it and the activation hash is
     * built from it. Called again after a database download, which is why it creates a fresh
     * helper.
     */
    private void LoadLogin(){
        Shared.db = new MySQLHelper(this);
        CheckColumns();

        SetupControls();
        SetupEvents();

        // An empty Customer_ID loads users for customer 0; a non-numeric value would make parseInt
        // throw.
        String customerId = Shared.db.DB_Settings.Get("Customer_ID");
        if (!customerId.isEmpty()) {
            LoadUsers(Integer.parseInt(customerId));
        } else {
            LoadUsers(0);
        }

        DeviceId = GetDeviceID();

        // Clears any dimming left from an earlier unauthorised state; CheckActivation raises it
        // again if needed.
        layoutLogin.getForeground().setAlpha(0);
        CheckActivation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Position 0 is the entry the login click rejects, so returning to this screen forces a
        // fresh user choice and PIN.
        cmbUsers.setSelection(0);
        txtPin.setText("");

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Shows the integer versionCode, not the version name, e.g. "V: 42".
            txtVersionNo.setText("V: " + pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void SetupControls() {
        layoutLogin = findViewById(R.id.layoutLogin);
        cmbUsers = findViewById(R.id.cmbUsers);
        txtPin = findViewById(R.id.txtPin);
        btnLogin = findViewById(R.id.btnLogin);
        txtVersionNo = findViewById(R.id.txtVersionNo);
    }

    private void SetupEvents() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cmbUsers.getSelectedItemPosition() == 0) {
                    Toast.makeText(getApplicationContext(), "Please select a valid user", Toast.LENGTH_SHORT).show();
                } else {
                    PDA_User selectedUser = (PDA_User) cmbUsers.getSelectedItem();
                    // The PIN comparison ignores case, so letters in a PIN match in either case.
                    if (!selectedUser.Android_PIN.equalsIgnoreCase(txtPin.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "PIN is incorrect. Please try again", Toast.LENGTH_SHORT).show();
                    } else {
                        if (mBackgroundServiceIntent == null) {
                            StartService();
                        }
                        // Asks the service to sync now, whether this click started it or it was
                        // already running.
                        DatabaseService.UpdateNow = true;

                        // Later screens read the signed-in user from this shared field.
                        Shared.Data.LoggedInUser = selectedUser;

                        Intent intent = new Intent(getApplicationContext(), SelectJobActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void LoadUsers(Integer customerId) {
        // Users are filtered by customer; 0 is passed when no customer is stored yet.
        userList = Shared.db.DB_PDA_Users.Get(customerId);

        // Along with the list, the adapter gets a flag and the "Select User" text; the login click
        // treats spinner position 0 as no selection.
        UserSpinnerAdapter adapter = new UserSpinnerAdapter(
                getApplicationContext(),
                R.layout.item_login_spinner,
                userList, true, "Select User");
        cmbUsers.setAdapter(adapter);
    }

    @Override
    public void UpdateUI() {
        // View changes must happen on the main thread, so the check is posted with runOnUiThread,
        // letting callers on other threads trigger it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CheckActivation();
            }
        });
    }

    private void CheckActivation() {
        Shared.db.DB_Customers.Get();
        // When authorised, the user list is rebuilt for the stored customer; otherwise the
        // foreground is dimmed to alpha 150 of 255, the keyboard is requested and the activation
        // popup is shown.
        if (Shared.db.DB_Settings.IsAuthorised()) {
            String customerId = Shared.db.DB_Settings.Get("Customer_ID");
            if (!customerId.isEmpty()) {
                LoadUsers(Integer.parseInt(customerId));
            } else {
                LoadUsers(0);
            }
        } else {
            layoutLogin.getForeground().setAlpha(150);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            LoadActivatePopup();
        }
    }

    private void StartService() {
        // The flag is set even when the service is already running, so that case still requests an
        // update.
        DatabaseService.ShouldUpdate = true;
        // Only starts the service when Utility reports it is not running, which avoids a second
        // start.
        if (!Utility.isMyServiceRunning(this, DatabaseService.class)) {
            mBackgroundServiceIntent = new Intent(this, DatabaseService.class);
            startService(mBackgroundServiceIntent);
        }
    }

    /**
     * Each ALTER runs only when its column is missing, so this can run on every launch and adds
     * columns an older database file may lack. Added columns are NULL on existing rows, except
     * Master_Category_Id, which SQLite can add as NOT NULL only because it carries DEFAULT 1.
     */
    private void CheckColumns() {
        if (!isColumnExists("Categories", "Master_Category_Id")) {
            Shared.db.getWritableDatabase().execSQL("ALTER TABLE Categories ADD COLUMN Master_Category_Id INTEGER DEFAULT 1 NOT NULL");
        }
        if (!isColumnExists("Location_Inspections", "Notes")) {
            Shared.db.getWritableDatabase().execSQL("ALTER TABLE Location_Inspections ADD COLUMN Notes TEXT");
        }
        if (!isColumnExists("Locations", "Notes")) {
            Shared.db.getWritableDatabase().execSQL("ALTER TABLE Locations ADD COLUMN Notes TEXT");
        }
        if (!isColumnExists("Locations", "ToBeSynced")) {
            Shared.db.getWritableDatabase().execSQL("ALTER TABLE Locations ADD COLUMN ToBeSynced INTEGER");
        }
        if (!isColumnExists("Location_Inspections", "ToBeSynced")) {
            Shared.db.getWritableDatabase().execSQL("ALTER TABLE Location_Inspections ADD COLUMN ToBeSynced INTEGER");
        }
        if (!isColumnExists("Location_Inspections", "Job_Number")) {
            Shared.db.getWritableDatabase().execSQL("ALTER TABLE Location_Inspections ADD COLUMN Job_Number TEXT");
        }
        if (!isColumnExists("Location_Inspections", "Job_Number")) {
            Shared.db.getWritableDatabase().execSQL("ALTER TABLE Location_Inspections ADD COLUMN Job_Number TEXT");
        }
        if (!isColumnExists("Equipment", "Accessories")) {
            Shared.db.getWritableDatabase().execSQL("ALTER TABLE Equipment ADD COLUMN Accessories TEXT");
        }
        if (!isColumnExists("Equipment","EID")) {
            Shared.db.getWritableDatabase().execSQL("ALTER TABLE Equipment ADD COLUMN EID TEXT");
        }
    }

    public boolean isColumnExists(String tableName, String columnName) {
        boolean isExist = false;
        Cursor res = Shared.db.getWritableDatabase().rawQuery("PRAGMA table_info(" + tableName + ")", null);

        if (null != res) {
            while (res.moveToNext()) {
                String name = res.getString(res.getColumnIndex("name"));
                // SQLite identifiers are case-insensitive, so the match ignores case too.
                if (columnName.equalsIgnoreCase(name)) {
                    isExist = true;
                    break;
                }
            }
            res.close();
        }

        return isExist;
    }

    public boolean isTableExist(String tableName) {
        // Uses a bound parameter against sqlite_master; the result is true as soon as one matching
        // row is read.
        Cursor res = Shared.db.getWritableDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        boolean exists = res != null && res.moveToNext() && res != null && res.getCount() > 0;
        if (res != null) res.close();
        return exists;
    }

    public boolean isIndexExists(String tableName, String indexName) {
        boolean isExist = false;
        Cursor res = Shared.db.getWritableDatabase().rawQuery("PRAGMA index_list(" + tableName + ")", null);
        if (null != res) {
            while (res.moveToNext()) {
                String name = res.getString(res.getColumnIndex("name"));
                if (indexName.equalsIgnoreCase(name)) {
                    isExist = true;
                    break;
                }
            }
            res.close();
        }

        return isExist;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The update item starts the service if needed and raises the sync flag, then returns true
        // without calling super.
        if (id == R.id.action_update) {
            if (mBackgroundServiceIntent == null) {
                StartService();
            }
            DatabaseService.UpdateNow = true;

            return true;
        } else if (id == R.id.action_switch_system) {
            // Writing "-1" makes MainActivity stay on its chooser instead of redirecting straight
            // to a login screen.
            Shared.db.DB_Settings.UpdateData("IsAdmin", "-1");
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_download) {
            // One listener serves both dialog buttons; only the positive button starts the
            // download, so "No" just closes the dialog.
            DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        new DownloadDBTask().execute();
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Downloading a new database will delete your current database, are you sure you want to do this?")
                    .setPositiveButton("Yes", positiveClick)
                    .setNegativeButton("No", positiveClick)
                    .show();
        }

        // The switch and download branches fall through to here.
        return super.onOptionsItemSelected(item);
    }

    //region Activation

    private void LoadActivatePopup() {
        // Builds a new popup from popup_activate on each call and keeps it in popupActivate so the
        // Activate click can dismiss it.
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View customerView = layoutInflater.inflate(R.layout.popup_activate, null);
        popupActivate = new PopupWindow(customerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= 21) {
            popupActivate.setElevation(5.0f);
        }

        FrameLayout layout = findViewById(R.id.layoutLogin);
        // Showing is posted to the layout so it runs once the activity's view is attached, since
        // showAtLocation needs the parent's window token.
        layout.post(new Runnable() {
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;

                // Measuring with UNSPECIFIED specs gives the content's natural size, as a view not
                // yet shown reports zero.
                popupActivate.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int popupWidth = popupActivate.getContentView().getMeasuredWidth();
                int popupHeight = popupActivate.getContentView().getMeasuredHeight();

                // Centres the popup horizontally and places it near a quarter of the screen
                // height; e.g. a 1080×1920 screen and a 600×400 popup give x = 540 − 300 = 240 and
                // y = 480 − 100 = 380.
                int popupX = screenWidth / 2 - popupWidth / 2;
                int popupY = screenHeight / 4 - popupHeight / 4;

                popupActivate.showAtLocation((View) findViewById(R.id.layoutLogin), Gravity.NO_GRAVITY, popupX, popupY);
                // Focus is enabled after showing, and update() applies it so the code fields can
                // take keyboard input.
                popupActivate.setFocusable(true);
                popupActivate.update();

                TextView txtCode = customerView.findViewById(R.id.txtCode);
                txtCode.setText(DeviceId);

                Button button = customerView.findViewById(R.id.btnActivate);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Nothing happens until all four blocks hold exactly 4 characters, 16
                            // in total.
                            if (block1.getText().length() == 4 && block2.getText().length() == 4 && block3.getText().length() == 4 && block4.getText().length() == 4) {
                                String enteredCode = block1.getText().toString() + block2.getText().toString() + block3.getText().toString() + block4.getText().toString();

                                ArrayList<Customer> customers = Shared.db.DB_Customers.Get();
                                Integer customerId = 0;
                                for (Customer customer : customers) {
                                    // The customer is the first whose GUID, without dashes and
                                    // lowercased, contains the entered code; with no match
                                    // customerId stays 0, and that value is what gets saved.
                                    if (customer.Customer_GUID.replace("-", "").toLowerCase().contains(enteredCode.toLowerCase())) {
                                        customerId = customer.Customer_ID;
                                        break;
                                    }
                                }

                                // The expected code comes from the device ID with its " - "
                                // separators removed, e.g. "0123456789ABCDEF", passed through
                                // CreateActivationHash.
                                String correctCode = CreateActivationHash(DeviceId.replace(" - ", ""));

                                // Accepts the computed code ignoring case, or one fixed literal
                                // compared exactly.
                                if (correctCode.equalsIgnoreCase(enteredCode) || (enteredCode.equals("SSAU084507109850"))) {
                                    Toast.makeText(getApplicationContext(), "Successfully Authorised", Toast.LENGTH_LONG).show();
                                    // Persisting the flag and customer means the next
                                    // CheckActivation skips the popup.
                                    Shared.db.DB_Settings.SetAuthorised("1");
                                    Shared.db.DB_Settings.SetCustomerID(customerId);

                                    InputMethodManager softKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // The keyboard is hidden and the dimming cleared before
                                    // dismissing, restoring the normal login screen.
                                    softKeyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    layoutLogin.getForeground().setAlpha(0);
                                    popupActivate.dismiss();
                                    LoadUsers(customerId);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error validating", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The block fields are bound here, in the same posted run as the button listener,
                // so they are set before any click can read them.
                SetupActivationEvents(customerView);
            }
        });
    }

    private void SetupActivationEvents(View view) {
        // Each of the first three blocks moves focus to the next once it holds 4 characters;
        // block4 has no watcher, so the user taps Activate after filling it.
        block1 = (TextView) view.findViewById(R.id.block1);
        block2 = (TextView) view.findViewById(R.id.block2);
        block3 = (TextView) view.findViewById(R.id.block3);
        block4 = (TextView) view.findViewById(R.id.block4);

        block1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (block1.getText().length() == 4) {
                    block1.clearFocus();
                    block2.requestFocus();
                    block2.setCursorVisible(true);
                }
            }
        });

        block2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (block2.getText().length() == 4) {
                    block2.clearFocus();
                    block3.requestFocus();
                    block3.setCursorVisible(true);
                }
            }
        });

        block3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (block3.getText().length() == 4) {
                    block3.clearFocus();
                    block4.requestFocus();
                    block4.setCursorVisible(true);
                }
            }
        });
    }

    private String GetDeviceID() {
        String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder finalId = new StringBuilder(androidID);
        int length = finalId.length();
        // Group the id in blocks of four separated by " - "
        for (int i = length - 4; i > 0; i -= 4) {
            // Counting back from the end puts any shorter group at the front: a 15-character ID
            // gets inserts at 11, 7 and 3, leaving a 3-character first block, and i > 0 keeps a
            // separator off the very start.
            finalId.insert(i, " - ");
        }

        // The hash input is this uppercased text minus separators, so changing the case here would
        // change every activation code.
        return finalId.toString().toUpperCase();
    }

    private String CreateActivationHash(String input) throws NoSuchAlgorithmException {
        String hash = "";
        // MD5 yields 16 bytes, 32 hex digits; the first 16 digits, from the first 8 bytes, fill
        // the four 4-character blocks.
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(input.getBytes());
        hash = bytesToHex(digest).substring(0, 16).toUpperCase();
        return hash;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a signed byte into 0–255, e.g. byte -1 becomes 255, giving
            // high nibble 15 and low nibble 15, written as "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    //endregion

    private class DownloadDBTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Shown in onPreExecute and cancelled in onPostExecute, both on the main thread.
         */
        ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(LoginActivity.this);
            mDialog.setMessage("Downloading Database, Please wait...");
            // Not cancelable, so the user cannot dismiss it while the file downloads.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            mDialog.cancel();
            // On failure the current database file is left untouched, since the download went to a
            // separate ".download" file.
            if (!downloaded) {
                Toast.makeText(getApplicationContext(), "Error downloading database", Toast.LENGTH_SHORT).show();
                return;
            }
            // The whole download replaces the database, whose helper is closed first.
            String path = getApplicationContext().getDatabasePath("Spanset").toString();
            File file = new File(path);
            Shared.db.close();
            // The old file is deleted first so the downloaded file can take its name.
            file.delete();
            new File(path + ".download").renameTo(file);

            // LoadLogin opens a new helper on the replaced file and reruns the column checks and
            // the activation check; images are deleted afterwards.
            LoadLogin();
            Utility.DeleteAllImages();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FTPClient client = new FTPClient();
            try {
                String path = getApplicationContext().getDatabasePath("Spanset").toString();
                // The download goes to a sibling file with a ".download" suffix, so the live
                // database is replaced only after a full transfer.
                File file = new File(path + ".download");

                client.connect("ftp.example");
                client.login("FTP_USER", "FTP_PASSWORD");
                // Binary mode keeps the database bytes unchanged in transit.
                client.setType(FTPClient.TYPE_BINARY);
                client.changeDirectory("DB");
                client.download("Spanset", file);
                // Reached only if every step succeeded; any caught exception falls through to
                // return false.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPException e) {
                e.printStackTrace();
            } catch (FTPIllegalReplyException e) {
                e.printStackTrace();
            } catch (FTPAbortedException e) {
                e.printStackTrace();
            } catch (FTPDataTransferException e) {
                e.printStackTrace();
            } finally {
                try {
                    // disconnect(true) sends QUIT before closing; errors here are only logged, so
                    // they cannot change the result.
                    if (client.isConnected()) client.disconnect(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    }
}
