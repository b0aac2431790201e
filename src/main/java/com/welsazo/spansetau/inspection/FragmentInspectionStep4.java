/*
 * Final step of an inspection wizard: it shows the inspection date, the next inspection date, a
 * safe-for-use choice, particulars, identification and up to three photos, then writes the
 * inspection to the local database. Init fills defaults from the shared state in Shared.Data.
 * SaveData validates and then opens a chain of dialogs, and only the last button pressed calls
 * SaveInspection. A camera activity takes each photo, which is shrunk, rewritten as JPEG and shown
 * in the first ImageView whose tag is empty; that tag holds the file name and marks the slot as
 * used. After a successful insert the working images folder is copied under the new row id and the
 * equipment list is reopened.
 */
package com.welsazo.spansetau.inspection;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.welsazo.spansetau.MySQLHelper;
import com.welsazo.spansetau.R;
import com.welsazo.spansetau.SelectEquipmentActivity;
import com.welsazo.spansetau.Shared;
import com.welsazo.spansetau.Utility;
import com.welsazo.spansetau.helpers.CameraActivity;
import com.welsazo.spansetau.helpers.DatePickerFragment;
import com.welsazo.spansetau.helpers.ValidatedFragment;
import com.welsazo.spansetau.models.Answered_Question;
import com.welsazo.spansetau.models.Inspection;
import com.welsazo.spansetau.models.view.QuestionView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class FragmentInspectionStep4 extends ValidatedFragment {

    View rootView;
    EditText txtInspectionDate;
    EditText txtNextInspectionDate;
    RadioGroup rbGroupSafeForUse;
    RadioButton rbSafeNo;
    RadioButton rbSafeYes;
    EditText txtParticulars;
    EditText txtIdentification;

    ImageView btnInspectionDateSet;
    ImageView btnNextInspectionDateSet;
    Button btnPictures;
    /**
     * Absolute path of the photo being captured. The legacy path sets it before the camera starts,
     * and the CameraActivity path sets it from the result. It is cleared after a successful
     * capture so the cleanup in onActivityResult does not delete a kept file.
     */
    String mCurrentPhotoPath;
    TextView txtPic1;
    TextView txtPic2;
    TextView txtPic3;

    ImageView img1;
    ImageView img2;
    ImageView img3;

    /**
     * Text of the next-inspection field as Init left it.
     */
    String NextInspectionDateTimeCache;

    /**
     * Request codes that tell onActivityResult which capture path produced the result: 1 for the
     * system camera intent, 2 for CameraActivity.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;

    /**
     * Reassigned each time the picture-name dialog opens. The Save handler reads it at click time,
     * so it always refers to the field of the dialog that is showing.
     */
    EditText txtPictureName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * Launches CameraActivity with the name and directory as extras. The result returns under
     * REQUEST_IMAGE_CAPTURE_V2, and onActivityResult reads the saved file's path from the "uri"
     * extra.
     */
    private void StartCameraV2(String pictureName, String directory) {
        Intent i = new Intent(getContext(), CameraActivity.class);
        i.putExtra("pictureName", pictureName);
        i.putExtra("directory", directory);
        startActivityForResult(i, REQUEST_IMAGE_CAPTURE_V2);
    }

    /**
     * Legacy capture path: it creates the target file first, so mCurrentPhotoPath is known before
     * the system camera writes to it. It stops with a message when all three slots are taken.
     */
    private void TakePhoto(String pictureName) {
        if(GetOpenImageView() == null) {
            Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // When no activity can handle the capture intent, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            File photoFile = null;
            // If file creation throws, the message is shown as a toast, photoFile stays null and
            // the camera is not started.
            try {
                photoFile = this.setUpPhotoFile(pictureName);
            } catch (Exception ex) {
                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app is handed a FileProvider content URI for the new file and writes
                // the full-size image there. onActivityResult then reads that file through
                // mCurrentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getActivity().getApplicationContext(),
                                "com.welsazo.ukriskapp.fileprovider",
                                photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inspection_step4, container, false);

        // Must run before the listeners below are attached, because every view field stays null
        // until SetupControls looks it up.
        SetupControls();

        btnInspectionDateSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();

                newFragment.SetListener(new DatePickerDialog.OnDateSetListener() {
                    DateTime insp = null;

                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // DatePicker months are zero-based, hence m+1, and the time is set to
                        // midnight. The text uses dd/MM/yyyy, the pattern SaveInspection parses,
                        // so the two must change together.
                        insp = new DateTime(y, m+1, d, 0, 0);
                        txtInspectionDate.setText(insp.toString("dd/MM/yyyy"));
                    }
                });

                Bundle bundle = new Bundle();
                // Hands the text currently shown in the field to the picker fragment under the key
                // "date".
                bundle.putString("date", txtInspectionDate.getText().toString());
                newFragment.setArguments(bundle);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        btnNextInspectionDateSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();

                newFragment.SetListener(new DatePickerDialog.OnDateSetListener() {
                    DateTime insp = null;

                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        insp = new DateTime(y, m+1, d, 0, 0);
                        txtNextInspectionDate.setText(insp.toString("dd/MM/yyyy"));
                    }
                });

                Bundle bundle = new Bundle();
                bundle.putString("date", txtNextInspectionDate.getText().toString());
                newFragment.setArguments(bundle);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        rbSafeNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Clears Yes whenever No becomes checked, so at most one of the two stays
                // selected.
                if(rbSafeNo.isChecked())
                    rbSafeYes.setChecked(false);
            }
        });

        rbSafeYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // While the shared inspection has both Has_Defects and Immediate_To_Persons set,
                // any change to Yes is reverted to unchecked and a warning is shown. Otherwise
                // checking Yes clears No.
                if(Shared.Data.Inspection.Has_Defects && Shared.Data.Inspection.Immediate_To_Persons) {
                    Toast.makeText(getActivity().getApplicationContext(), "This inspection has defects and cannot be selected as safe for use", Toast.LENGTH_SHORT).show();
                    rbSafeYes.setChecked(false);
                } else {
                    if(rbSafeYes.isChecked())
                        rbSafeNo.setChecked(false);
                }
            }
        });

        btnPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The free slot is chosen when the button is pressed. The Save handler later
                // writes the name label for this slot's id.
                ImageView img = GetOpenImageView();

                if(img == null) {
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.popup_picturename, null);
                dialogBuilder.setView(dialogView)
                        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String inputValue= txtPictureName.getText().toString();
                                if(inputValue == null) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if(inputValue.equals("")) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Appends ".jpg" unless the name already ends with it in any case.
                                // "Hoist" becomes "Hoist.jpg", and "a.JPG" is left unchanged. The
                                // result is written back into the field, so later reads get the
                                // suffixed name.
                                if(!inputValue.toLowerCase().endsWith(".jpg"))
                                    inputValue = inputValue + ".jpg";

                                txtPictureName.setText(inputValue);

                                if(img.getId() == R.id.img1) {
                                    txtPic1.setText(txtPictureName.getText().toString());
                                    txtPic1.setVisibility(View.VISIBLE);
                                }
                                if(img.getId() == R.id.img2) {
                                    txtPic2.setText(txtPictureName.getText().toString());
                                    txtPic2.setVisibility(View.VISIBLE);
                                }
                                if(img.getId() == R.id.img3) {
                                    txtPic3.setText(txtPictureName.getText().toString());
                                    txtPic3.setVisibility(View.VISIBLE);
                                }

                                // GetPictureName strips ".jpg" again and appends the equipment
                                // serial and job number.
                                String pictureName = GetPictureName(txtPictureName.getText().toString());
                                String directory = GetDirectoryName();

                                // API 21 and newer use CameraActivity. Older devices use
                                // TakePhoto, which receives the raw name because createImageFile
                                // applies GetPictureName itself.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    StartCameraV2(pictureName, directory);
                                } else {
                                    TakePhoto(txtPictureName.getText().toString());
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // Looked up after the listeners are attached but before show. This works because
                // the Save listener only reads the field when it is clicked.
                txtPictureName = dialogView.findViewById(R.id.txtPictureName);
                AlertDialog dialogObject = dialogBuilder.create();
                dialogObject.show();
            }
        });

        // Tapping any of the three photos offers to remove it.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveImage(img1);
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveImage(img2);
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveImage(img3);
            }
        });

        return rootView;
    }

    /**
     * Standard Pictures directory name, passed to CameraActivity as its target directory.
     */
    private String GetDirectoryName() {
        return Environment.DIRECTORY_PICTURES;
    }

    /**
     * Builds a file-name stem. For "Crane A.jpg" with serial "SN/12" and job "J:7", the result is
     * "Crane A - SN12 - J7 - ". The hour uses the 12-hour "hh" pattern.
     */
    private String GetPictureName(String name) {
        String d = DateTime.now().toString("dd");
        String m = DateTime.now().toString("MM");
        String y = DateTime.now().toString("yy");
        String h = DateTime.now().toString("hh");
        String min = DateTime.now().toString("mm");
        String sec = DateTime.now().toString("ss");

        // An empty name becomes serial, job and a ddMMyyhhmmss stamp. The serial and job are then
        // appended a second time by the step below.
        if(name.isEmpty())
            name = RemoveSpecialCharacters(Shared.Data.SelectedEquip.Serial_Num) + " - " +
                    RemoveSpecialCharacters(Shared.Data.SelectedJob.Job_Number) + " - " + d + m + y +
                    h + min + sec + " - " ;

        // '+' is turned into a space before special characters are removed. Every lowercase ".jpg"
        // in the name is then removed, but ".JPG" is left in place.
        name = RemoveSpecialCharacters(name.replace('+',' '));
        name = name.replace(".jpg", "");

        name += " - " + RemoveSpecialCharacters(Shared.Data.SelectedEquip.Serial_Num) + " - " +
                RemoveSpecialCharacters(Shared.Data.SelectedJob.Job_Number) + " - ";

        return name;
    }

    /**
     * Returns "" for null and otherwise drops / \ | : ? < > and *. For example, "AB/12:3" becomes
     * "AB123".
     */
    private String RemoveSpecialCharacters(String name) {
        if(name == null)
            return "";

        name = name.replace("/","");
        name = name.replace("\\", "");
        name = name.replace("|", "");
        name = name.replace(":", "");
        name = name.replace("?", "");
        name = name.replace("<", "");
        name = name.replace(">", "");
        name = name.replace("*", "");

        return name;
    }

    private void SetupControls() {
        txtInspectionDate = rootView.findViewById(R.id.txtInspectionDate);
        txtNextInspectionDate = rootView.findViewById(R.id.txtNextInspectionDate);
        rbSafeNo = rootView.findViewById(R.id.rbSafeNo);
        rbSafeYes = rootView.findViewById(R.id.rbSafeYes);
        rbGroupSafeForUse = rootView.findViewById(R.id.rbSafeForUse);
        txtParticulars = rootView.findViewById(R.id.txtParticulars);
        txtIdentification = rootView.findViewById(R.id.txtIdentification);
        btnPictures = rootView.findViewById(R.id.btnPictures);
        img1 = rootView.findViewById(R.id.img1);
        img2 = rootView.findViewById(R.id.img2);
        img3 = rootView.findViewById(R.id.img3);
        txtPic1 = rootView.findViewById(R.id.txtPic1);
        txtPic2 = rootView.findViewById(R.id.txtPic2);
        txtPic3 = rootView.findViewById(R.id.txtPic3);
        // The name labels stay hidden until a photo is named for that slot.
        txtPic1.setVisibility(View.GONE);
        txtPic2.setVisibility(View.GONE);
        txtPic3.setVisibility(View.GONE);

        btnInspectionDateSet = rootView.findViewById(R.id.btnInspectionDateSet);
        btnNextInspectionDateSet = rootView.findViewById(R.id.btnNextInspectionDateSet);
    }

    /**
     * Sets defaults: the inspection date is today, and the next date and safe choice depend on
     * whether the shared inspection has defects.
     */
    @Override
    public void Init() {
        super.Init();

        txtInspectionDate.setText(DateTime.now().toString("dd/MM/yyyy"));
        // With defects, the next inspection date is today and "not safe" is preselected.
        if(Shared.Data.Inspection.Has_Defects) {
            txtNextInspectionDate.setText(DateTime.now().toString("dd/MM/yyyy"));
            rbSafeNo.setChecked(true);
        } else {
            rbSafeYes.setChecked(true);
            // Without defects, the gap is 6 months for Purpose_ID 1, 12 months for Purpose_ID 2,
            // and otherwise the equipment's Insp_Time_Period.
            int monthsExtra = Shared.Data.SelectedEquip.Insp_Time_Period;
            if(Shared.Data.Inspection.Purpose_ID == 1) {
                monthsExtra = 6;
            } else if(Shared.Data.Inspection.Purpose_ID == 2) {
                monthsExtra = 12;
            }
            // Joda plusMonths keeps the day of month where it can and clamps it otherwise. A
            // 6-month gap starting on the 31st of August lands on the last day of February.
            txtNextInspectionDate.setText(DateTime.now().plusMonths(monthsExtra).toString("dd/MM/yyyy"));
        }

        NextInspectionDateTimeCache = txtNextInspectionDate.getText().toString();
    }

    @Override
    public boolean SaveData() {
        if(!PreSaveInspection())
            return false;

        String status = "FAIL";
        if(rbSafeYes.isChecked())
            status = "PASS";

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("Inspection Status");
        builder.setMessage("Are you sure this item is a " + status + "?")
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A failed item goes on to the scrap question. A passed item is saved as
                        // not scrapped.
                        if(rbSafeNo.isChecked()) {
                            CheckScrapped();
                        } else {
                            SaveInspection(false);
                        }
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();

        return true;
    }

    /**
     * Returns false when the save must not continue through SaveData's dialog. In one case it has
     * already opened its own dialog, which may save.
     */
    private boolean PreSaveInspection() {
        if(rbSafeNo.isChecked()) {
            boolean defect = false;
            for (int y = 0; y < Shared.Data.Inspection.Questions.size(); y++) {
                QuestionView question = Shared.Data.Inspection.Questions.get(y);
                // A failure needs at least one question with Response_ID 0 and a non-empty
                // comment. Without one, the user is told to add a defect or switch to safe.
                if(question.Response_ID == 0 && question.Comment_Text != null && question.Comment_Text.length() > 0) {
                    defect = true;
                }
            }

            if(!defect) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle("Inspection Status");
                builder.setMessage("There are no questions marked as failed. Please add a defect or change to safe for use.")
                        .setCancelable(false)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();

                return false;
            }
        }

        // A first examination marked as not installed correctly but set to safe gets its own
        // confirmation. Its YES saves directly as not scrapped. The method then returns false so
        // SaveData does not open a second dialog.
        if(Shared.Data.Inspection.First_Examination) {
            if(Shared.Data.Inspection.Installed_Correctly == false) {
                if(rbSafeYes.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                    builder.setTitle("Inspection Status");
                    builder.setMessage("The item has been set as not installed correctly, are you sure you want to mark this item as safe for use?")
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SaveInspection(false);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Both answers save the inspection; only the scrap flag differs.
     */
    private void CheckScrapped() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("Inspection Status");
        builder.setMessage("Would you like to scrap this item?")
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SaveInspection(true);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SaveInspection(false);
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Builds an Inspection from the form and the shared state, inserts it with its answered
     * questions, marks the equipment complete, moves the working photos, and returns to equipment
     * selection.
     */
    private void SaveInspection(boolean isScrapped) {
        Inspection inspection = new Inspection();

        inspection.Local_Equip_ID = Shared.Data.SelectedEquip.Local_Equip_ID;

        // Parsing gives midnight of the chosen day, and then the current hour plus one and the
        // current minutes are added. At 14:30 the stored time is 15:30 on that day. At 23:10 the
        // added hours total 24, so the time becomes 00:10 of the following day.
        DateTime now = DateTime.parse(txtInspectionDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy"));
        now = now.plusHours(DateTime.now().getHourOfDay() + 1);
        now = now.plusMinutes(DateTime.now().getMinuteOfHour());

        // Stored as year/day/month, for example "yyyy/05/09" for day 5 of month 9.
        inspection.PDA_StartTime = now.toString("yyyy/dd/MM HH:mm:ss");
        inspection.PDA_FinishTime = now.toString("yyyy/dd/MM HH:mm:ss");

        inspection.PDA_User_ID = Shared.Data.LoggedInUser.PDA_User_ID;
        inspection.Location_Inspection_ID = Shared.Data.SelectedJob.Location_Inspection_ID;
        inspection.Local_Location_Inspection_Equip_ID = Shared.Data.SelectedEquip.Local_Location_Inspection_Equip_ID;
        inspection.Missing =  false;
        inspection.Safe_For_Use = rbSafeYes.isChecked();

        // The next date is re-formatted the same way. Joda's parse throws on text that does not
        // match dd/MM/yyyy, and it is not caught here.
        inspection.Next_Inspection_Date = DateTime.parse(txtNextInspectionDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/dd/MM");
        inspection.Purpose_ID = Shared.Data.Inspection.Purpose_ID;
        inspection.First_Examination = Shared.Data.Inspection.First_Examination;
        inspection.Installed_Correctly = Shared.Data.Inspection.Installed_Correctly;
        inspection.Immediate_To_Persons = Shared.Data.Inspection.Immediate_To_Persons;
        inspection.Become_Danger_To_Persons = Shared.Data.Inspection.Become_Danger_To_Persons;
        inspection.Repair = Shared.Data.Inspection.Repair;
        inspection.Repair_Date = Shared.Data.Inspection.Repair_Date;
        inspection.Particulars = txtParticulars.getText().toString();
        inspection.Identification = txtIdentification.getText().toString();

        // A safe item takes the job's colour. A failed item always gets colour 1.
        if(inspection.Safe_For_Use) {
            inspection.Colour_ID = Shared.Data.SelectedJob.Colour_ID;
        } else {
            inspection.Colour_ID = 1;
        }
        inspection.Scrapped = isScrapped;

        // Each shared question becomes an Answered_Question carrying its id, response, comment and
        // position.
        for (QuestionView question : Shared.Data.Inspection.Questions) {
            Answered_Question answered_question = new Answered_Question();
            answered_question.Insp_Set_Question_ID = question.Insp_Set_Question_ID;
            answered_question.Response_ID = question.Response_ID;
            answered_question.Comments = question.Comment_Text;
            answered_question.Position = question.Position;
            inspection.Answered_Questions.add(answered_question);
        }

        // Add returns the new row id, and only a positive value counts as success.
        long pos = MySQLHelper.DB_Inspections.Add(Shared.db.getWritableDatabase(), inspection);
        if(pos > 0) {
            // The third argument to MarkCompleted is 1 for a scrapped or unsafe item and 0 for a
            // safe one.
            if(isScrapped) {
                MySQLHelper.DB_Location_Inspection_Equip.MarkCompleted(Shared.Data.SelectedJob.Location_Inspection_ID, Shared.Data.SelectedEquip.Local_Equip_ID, 1);
            } else {
                if(inspection.Safe_For_Use) {
                    MySQLHelper.DB_Location_Inspection_Equip.MarkCompleted(Shared.Data.SelectedJob.Location_Inspection_ID, Shared.Data.SelectedEquip.Local_Equip_ID, 0);
                } else {
                    MySQLHelper.DB_Location_Inspection_Equip.MarkCompleted(Shared.Data.SelectedJob.Location_Inspection_ID, Shared.Data.SelectedEquip.Local_Equip_ID, 1);
                }
            }

            try {
                // Photos taken during this inspection live in the working folder. They are copied
                // to a folder named after the new row id, and the working folder is then deleted.
                String path = Shared.ImagesURLLocal + String.valueOf(pos);
                File src = getActivity().getExternalFilesDir(Shared.ImagesURLCurrent);

                if(src != null) {
                    // listFiles returns null when the path is not a readable directory, so that
                    // case and an empty folder skip the copy.
                    if(src.listFiles() != null) {
                        if(src.listFiles().length > 0) {
                            Shared.copyDirectory(getActivity().getExternalFilesDir(Shared.ImagesURLCurrent), new File(path));
                            Shared.deleteFolder(getActivity().getExternalFilesDir(Shared.ImagesURLCurrent));
                        }
                    }
                }
            } catch (IOException e) {
                // A failed copy is only logged, and the success message and navigation still
                // follow.
                e.printStackTrace();
            }

            Toast.makeText(getContext(), "Successfully saved inspection.", Toast.LENGTH_SHORT).show();

            // CLEAR_TOP returns to an existing equipment-selection screen if one is on the stack,
            // and finishing this activity removes the wizard.
            Intent intentEquipmentSearch = new Intent(getContext(), SelectEquipmentActivity.class);
            intentEquipmentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentEquipmentSearch);

            getActivity().finish();
        } else {
            // On failure the screen stays as it is, and the photos remain in the working folder.
            Toast.makeText(getContext(), "Error saving inspection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks before removing a photo. "No" leaves the image, tag and file untouched.
     */
    private void RemoveImage(final ImageView img) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Picture")
                .setMessage("Would you like to remove this picture?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears the thumbnail before the file is deleted and the slot is freed.
                        img.setImageBitmap(null);
                        // The file is found in the working images folder by the file name stored
                        // in the tag. Clearing the tag frees the slot for the next photo.
                        new File(getActivity().getExternalFilesDir(Shared.ImagesURLCurrent) + "/" + img.getTag(R.string.imageTagData)).delete();
                        img.setTag(R.string.imageTagData, null);
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}}).show();
    }

    /**
     * A slot is free when its imageTagData tag is null. Returns the first free slot in the order
     * img1, img2, img3, or null when all three hold photos.
     */
    public ImageView GetOpenImageView() {
        if(img1.getTag(R.string.imageTagData) == null) {
            return img1;
        } else if(img2.getTag(R.string.imageTagData) == null) {
            return img2;
        } else if(img3.getTag(R.string.imageTagData) == null) {
            return img3;
        }

        return null;
    }

    /**
     * Post-processes a captured photo and shows it, or removes the partial file when anything
     * fails.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Boolean success = false;
        // Other request codes and cancelled captures skip straight to the cleanup below.
        if ((requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2) && resultCode == getActivity().RESULT_OK) {
            try {
                // The CameraActivity path reports its file under "uri". The legacy path already
                // set mCurrentPhotoPath in setUpPhotoFile.
                if(requestCode == REQUEST_IMAGE_CAPTURE_V2)
                    mCurrentPhotoPath = data.getStringExtra("uri");
                if(mCurrentPhotoPath != null) {
                    // After Utility.resizeBitmap, createScaledBitmap forces the output to exactly
                    // 1024 by 768 pixels, whatever the source proportions.
                    Bitmap b = Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768);

                    Bitmap mbitmap = Bitmap.createScaledBitmap(b, 1024, 768, false);

                    // The original file is deleted and the same path is rewritten as a JPEG at
                    // quality 50.
                    File f = new File(mCurrentPhotoPath);
                    if(f.exists())
                        f.delete();

                    FileOutputStream fos = new FileOutputStream(mCurrentPhotoPath);

                    mbitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.close();

                    // setPic must run before the path is cleared. It places the photo in the slot
                    // GetOpenImageView returns at this moment.
                    setPic(mCurrentPhotoPath);
                    mCurrentPhotoPath = null;
                    success = true;
                }

            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // When processing failed or was cancelled and a path is still set, that file is deleted so
        // no orphan photo is left behind.
        if(!success) {
            if(mCurrentPhotoPath != null)
                new File(mCurrentPhotoPath).delete();
        }
    }

    /**
     * Shows the photo in the first free slot and claims that slot.
     */
    private void setPic(String photoPath) {
        // Get the dimensions of the View
        ImageView img = GetOpenImageView();
        int targetW = img.getWidth();
        int targetH = img.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and returns no pixels. The second decode
        // below loads the full image.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;

        // Decode the JPEG file into a Bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

        File f = new File(photoPath);

        img.setImageBitmap(bitmap);
        // The tag holds only the file name. It marks the slot as used, and RemoveImage looks the
        // name up in the working images folder.
        img.setTag(R.string.imageTagData, f.getName());
    }

    /**
     * Records the new file's absolute path for onActivityResult before the camera is launched.
     */
    private File setUpPhotoFile(String pictureName) throws IOException {

        File f = createImageFile(pictureName);
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    private File createImageFile(String pictureName) throws IOException {
        // Create an image file name
        String imageFileName = GetPictureName(pictureName);
        // createTempFile inserts random digits between the prefix and ".jpg", for example "Hoist -
        // SN12 - J7 - 123456.jpg", inside the app's external Pictures directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        return image;
    }

}
