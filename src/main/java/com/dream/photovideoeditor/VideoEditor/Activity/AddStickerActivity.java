/*
 * Lets the user lay text labels or emoji images over a video preview and then burns them into a
 * new video file. The "position" extra picks the mode: 9 opens a text-entry dialog and 10 opens an
 * emoji grid. Each confirmed item becomes a StickerView added to stickerFrame and tracked in
 * stickers, and the newest one becomes activeSticker, the one in edit. The done menu item runs
 * CreateVideoTask, which captures stickerFrame, scales it to the video's frame size and saves it
 * as a temporary PNG. FfmpegProgress.overlayVideo then writes it over the video, and the share
 * screen opens. Times and output paths are passed through static EditorState fields.
 */
package com.dream.photovideoeditor.VideoEditor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.EditorState;
import com.FfmpegProgress;
import com.FontAdapter;
import com.EmojiAdapter;
import com.StickerDialog;
import com.StickerView;
import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.VideoEditor.VideoTrim.VideoLibTrim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddStickerActivity extends BaseActivity implements
View.OnClickListener{

    /**
     * Side length, in pixels, of each swatch in the text color grid; the palette adapter applies
     * it to every cell.
     */
    static int cellSize = 80;
    /**
     * Set once from the "position" extra. 9 means text and 10 means emoji; any other value leaves
     * the add button with no action.
     */
    int mode = 0;
    // Alignment state of the text being edited (0 = center, 1 = right, 2 = left)
    int gravityMode = 0;
    Dialog dialog;
    ImageView fontStyleButton, gravityButton, doneButton, colorButton, keyboardButton;
    Button addButton;
    Bitmap stickerBitmap;

    InputMethodManager imm;
    LinearLayout fontList;
    LinearLayout colorList;
    GridView fontGrid;
    GridView colorGrid;
    EditText editText;
    Typeface typeface;
    String[] fontFiles = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf",
            "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf", "font9.ttf", "font11.ttf",
            "font12.ttf", "font13.ttf", "font49.ttf", "font50.ttf"};
    int textColor = Color.WHITE;


    String videoFileName;
    Uri videoUri;

    RelativeLayout stickerFrame;

    EmojiAdapter smileyAdapter;

    /**
     * Read once, when the activity object is built, so later changes to
     * VideoEditorActivity.duration are not seen here. It is used both for the timeline limit and
     * as the default end time.
     */
    float maxDuration = VideoEditorActivity.duration;
    private VideoLibTrim timeLine;

    StickerView activeSticker;
    /**
     * Kept in stacking order: the last element is the front-most item. onBringToFront moves an
     * item to the end, and onRemove drops it.
     */
    ArrayList<View> stickers;


    ProgressDialog progressDialog;

    /**
     * Set when done is pressed, before the task runs, because onPreExecute reuses it for the final
     * output name.
     */
    String dateStamp;

    @Override
    public void onBackPressed() {

        // This static flag is set before the activity finishes, so it is already set when control
        // returns to VideoEditorActivity.
        VideoEditorActivity.videoNeedsLoad = true;

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addsticker);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_text_watermark));

        // Getting extras from intent
        Intent i = getIntent();
        videoFileName = i.getStringExtra("videofilename");

        // Defaults to 0 when the extra is absent. In that case neither branch below runs and the
        // title stays the text-watermark one.
        mode = i.getIntExtra("position", 0);

        // Converting videoFileName to Uri object(for loading to VideoLibTrim
        // slider)
        videoUri = Uri.parse(videoFileName);

        stickers = new ArrayList<>();
        stickerFrame = (RelativeLayout) findViewById(R.id.frm_sticker);

        addButton = (Button) findViewById(R.id.btnadd);
        if (mode == 9) { // Text clicked

            getSupportActionBar().setTitle(getResources().getString(R.string.title_text_watermark));
            addButton.setText(R.string.btn_add_text);


        } else if (mode == 10) { // Sticker clicked

            getSupportActionBar().setTitle(getResources().getString(R.string.title_emoji_watermark));
            addButton.setText(R.string.btn_add_emoji);

        }
        addButton.setOnClickListener(this);
        timeLine = (VideoLibTrim) findViewById(R.id.timeLine);

        // The timeline's maximum is the duration cast to int, so the fraction is dropped. For
        // example, 30.7 becomes 30.
        if (timeLine != null) {
            timeLine.setMaxDuration((int)maxDuration);
            timeLine.setVideoURI(videoUri);
            timeLine.setVideoInformationVisibility(true);
        }


        smileyAdapter = new EmojiAdapter(this);

        if (stickerBitmap != null)
            stickerBitmap.recycle();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow takes the same path as back, so the videoNeedsLoad flag is also set.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.done) {
            // Nothing happens until at least one item has been added. stickerBitmap is only
            // assigned when a text label is rendered or an emoji is decoded.
            if (stickerBitmap != null) {

                // The pattern gives hour-minute, then day and short month name, with characters
                // that are allowed in file names.
                dateStamp = new SimpleDateFormat("HH-mm_dd-MMM").format(new Date());

                // Both times being zero means no range was chosen. The whole clip is then used:
                // for example, maxDuration 30.5 gives start 0, end 30.5 and clipDuration 30.5.
                if (EditorState.startTime == 0 &&
                        EditorState.endTime == 0) {

                    EditorState.startTime = 0;
                    EditorState.endTime = maxDuration;
                    EditorState.clipDuration = maxDuration;

                }
                // onPreExecute overwrites this name with the "Emoji_" form, so this value only
                // lasts until the task starts.
                EditorState.outputName = "VidWatermark_" + dateStamp;
                EditorState.outputPath = EditorState.outputDirectory
                        + EditorState.outputName + ".mp4";
                if (activeSticker != null)
                    activeSticker.setInEdit(false); // Tricking to dismiss the
                // sticker highlight
                CreateVideoTask ct = new CreateVideoTask();
                // execute runs onPreExecute at once on this UI thread. That is why the highlight
                // is switched off first: the frame is drawn inside that call.
                ct.execute(new String[0]);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Capture and PNG writing run in onPreExecute because views must be drawn on the UI thread.
     * Only the FfmpegProgress call runs in the background, after which the share screen opens, or
     * an error shows when ffmpeg failed.
     */
    final class CreateVideoTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, which keeps the user on this screen until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(AddStickerActivity.this);
            progressDialog.setMessage("Creating Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Capturing sticker view
            try {
                // This retriever is used only to learn the video's pixel size, through one decoded
                // frame.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

                mediaMetadataRetriever.setDataSource(videoFileName);

                // With no argument this returns a frame picked by the retriever. A null frame
                // makes the next call throw NullPointerException, which the catch below logs, and
                // no PNG is written.
                Bitmap bmp = mediaMetadataRetriever.getFrameAtTime();

                // Captures the overlay area at its on-screen size. Bitmap.createBitmap throws
                // IllegalArgumentException if the frame has zero width or height, and that is
                // caught below.
                Bitmap originalBitmap = captureView(stickerFrame);

                // The overlay is stretched to the video's frame size so ffmpeg can place it one to
                // one. For example, a 1080x608 view capture becomes 1920x1080 for a 1920x1080
                // video. Filtering is off, so pixels are copied without smoothing.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,
                        bmp.getWidth(), bmp.getHeight(), false);

                // Writes the fixed temp.png that doInBackground hands to ffmpeg. Each run replaces
                // the previous file.
                saveTempBitmap(scaledBitmap);
                mediaMetadataRetriever.release();

            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // Used as the fallback base name if reading the file name throws.
            String nameToSave = "Vid";
            try {
                nameToSave = new File(videoFileName).getName();
                // Only an extension at the end of the name is removed.
                nameToSave = nameToSave.replaceAll("\\.mp4$", "");
                nameToSave = nameToSave.replaceAll("\\.mkv$", "");
                nameToSave = nameToSave.replaceAll("\\.3gp$", "");
                nameToSave = nameToSave.replaceAll("\\.avi$", "");
                nameToSave = nameToSave.replaceAll("\\.vob$", "");
            } catch (Exception e) {

            }
            // For example, "/sdcard/clip.mp4" gives "Emoji_clip_" followed by dateStamp, and the
            // output path is that name plus ".mp4" under outputDirectory.
            EditorState.outputName = "Emoji_" + nameToSave + "_"
                    + dateStamp;
            EditorState.outputPath = EditorState.outputDirectory
                    + EditorState.outputName + ".mp4";
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            // This overlay path is built from storageRoot, while saveTempBitmap writes under
            // getExternalStorageDirectory(); both must name the same folder, or the overlay is not
            // found.
            boolean written = FfmpegProgress.overlayVideo(videoFileName,
                    EditorState.storageRoot + "/" + EditorState.appFolder
                            + "/temp/temp.png", EditorState.outputPath,
                    new FfmpegProgress.ProgressListener() {
                        @Override
                        public void onProgress(final String progressString) {
                            // The dialog is a view: it is changed on the UI thread, not on ffmpeg's.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setMessage("Creating Video.."
                                            + progressString);
                                }
                            });
                        }
                    });
            // onPostExecute treats null as failure, so a false result from ffmpeg becomes null
            // here.
            return written ? EditorState.outputPath : null;
        }

        @Override
        protected void onPostExecute(Object string) {
            // The output path, or null when ffmpeg failed.
            super.onPostExecute(string);

            if (progressDialog != null)
                progressDialog.dismiss();
            // On failure only a toast is shown and the user stays here to try again.
            if (string == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }

            // Started when ffmpeg wrote the output.
            startActivity(new Intent(getApplicationContext(),
                    ShareVideoActvity.class));
        }
    }

    @Override
    public void onClick(View view) {
        // Each click builds a fresh dialog and fresh view references. The typeface, textColor and
        // gravityMode fields carry over from earlier dialogs.
        if (mode == 9) { // On Text clicked
            dialog = new Dialog(AddStickerActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_text);

            // Note that i set the Background of the view to Transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Forcing the keyboard open here, with editText focused next, lets the user start
            // typing straight away.
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            // This view receives the same font, color and alignment choices as editText.
            final TextView textView = new TextView(this);

            editText = (EditText) dialog.findViewById(R.id.edittext);
            editText.requestFocus();

            fontList = (LinearLayout) dialog.findViewById(R.id.lyfontlist);
            fontList.setVisibility(View.GONE);
            fontGrid = (GridView) dialog.findViewById(R.id.gvfontlist);
            fontGrid.setAdapter(new FontAdapter(AddStickerActivity.this, fontFiles));
            fontGrid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {

                    // The grid position indexes fontFiles, the same array handed to FontAdapter,
                    // so the cells and files stay in the same order. For example, position 9 loads
                    // "font11.ttf".
                    typeface = Typeface.createFromAsset(getAssets(), fontFiles[position]);
                    editText.setTypeface(typeface);
                    textView.setTypeface(typeface);
                }
            });

            colorList = (LinearLayout) dialog.findViewById(R.id.lycolorlist);
            colorList.setVisibility(View.GONE);
            colorGrid = (GridView) dialog.findViewById(R.id.gvcolorlist);

            // Built again each time the dialog opens; every entry is an opaque ARGB int.
            final ArrayList list = buildColorPalette();

            ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(
                    getApplicationContext(),
                    android.R.layout.simple_list_item_1, list) {
                // Every cell shows only its color: the text is cleared and the background is set
                // to that palette entry.
                public View getView(int position, View convertView, ViewGroup parent) {

                    TextView v = (TextView) super.getView(position, convertView, parent);
                    v.setBackgroundColor((Integer) list.get(position));
                    v.setText("");
                    // The MATCH_PARENT params are then replaced by a fixed cellSize square in
                    // pixels.
                    v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                    AbsListView.LayoutParams gridParams = (AbsListView.LayoutParams) v.getLayoutParams();
                    gridParams.width = cellSize;
                    gridParams.height = cellSize;
                    v.setLayoutParams(gridParams);
                    v.requestLayout();
                    return v;
                }
            };

            colorGrid.setAdapter(adapter);
            colorGrid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                    // The grid item is the palette Integer itself. It is stored in a field so the
                    // done button can reuse it.
                    textColor = (Integer) arg0.getItemAtPosition(position);
                    editText.setTextColor(textColor);
                    textView.setTextColor(textColor);
                }
            });

            // Keyboard Button
            keyboardButton = (ImageView) dialog.findViewById(R.id.iv_keyboard);
            keyboardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Showing the keyboard hides both pickers, so only one input panel is visible
                    // at a time. The font and color buttons do the same for the other two.
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    fontList.setVisibility(View.GONE);
                    colorList.setVisibility(View.GONE);
                }
            });

            //Font style button
            fontStyleButton = (ImageView) dialog.findViewById(R.id.iv_fontstyle);
            fontStyleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fontList.setVisibility(View.VISIBLE);
                    colorList.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });

            //Text color Button
            colorButton = (ImageView) dialog.findViewById(R.id.iv_color);
            colorButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    colorList.setVisibility(View.VISIBLE);
                    fontList.setVisibility(View.GONE);
                }
            });

            // Gravity Button
            gravityButton = (ImageView) dialog.findViewById(R.id.iv_gravity);
            gravityButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each tap moves to the next alignment in the cycle center, right, left, and
                    // updates the icon to match. gravityMode is a field, so the cycle continues
                    // from its last value when the dialog reopens.
                    if (gravityMode == 0) {
                        gravityMode = 1;
                        gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.text_alignright));
                        editText.setGravity(Gravity.RIGHT);
                        textView.setGravity(Gravity.RIGHT);
                    } else if (gravityMode == 1) {
                        gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.text_alignleft));
                        editText.setGravity(Gravity.LEFT);
                        textView.setGravity(Gravity.LEFT);

                        gravityMode = 2;
                    } else if (gravityMode == 2) {
                        gravityMode = 0;
                        gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.text_aligncenter));
                        editText.setGravity(Gravity.CENTER);
                        textView.setGravity(Gravity.CENTER);
                    }
                }
            });

            final TextView enteredText = (TextView) dialog.findViewById(R.id.txtEnteredText);
            // This label is the view that is rendered into the bitmap below.
            enteredText.setDrawingCacheEnabled(true);

            doneButton = (ImageView) dialog.findViewById(R.id.iv_done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Text, font and color are copied from the editor before rendering. The label
                    // is always centered; the alignment cycle affects only editText and textView.
                    enteredText.setText(editText.getText().toString());
                    enteredText.setTypeface(typeface);
                    enteredText.setTextColor(textColor);
                    enteredText.setGravity(Gravity.CENTER);

                    // Only an empty string matches "", so text made only of spaces is accepted.
                    if (editText.getText().toString().matches("")) {
                        Toast.makeText(getApplicationContext(), "Enter Text", Toast.LENGTH_LONG).show();
                    } else {
                        // getWidth and getHeight report the last completed layout, because setText
                        // only schedules a new one. If the label has no size yet, the click does
                        // nothing and the dialog stays open.
                        if (enteredText.getWidth() <= 0 || enteredText.getHeight() <= 0) {
                            //Do nothing
                        } else {

                            // ARGB_8888 keeps alpha, so everything around the glyphs stays
                            // transparent when the sticker is drawn over the video.
                            stickerBitmap = Bitmap.createBitmap(enteredText.getWidth(), enteredText.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(stickerBitmap);
                            enteredText.setText(editText.getText().toString());
                            enteredText.draw(canvas);

                            final StickerView sticker = new StickerView(AddStickerActivity.this);

                            sticker.setBitmap(stickerBitmap);
                            // The listener keeps stickers, stickerFrame and activeSticker
                            // consistent when the sticker view reports a remove, select or
                            // bring-to-front action.
                            sticker.setOperationListener(new StickerView.StickerListener() {
                                @Override
                                public void onRemove(StickerView stickerView) {
                                    stickers.remove(stickerView);
                                    stickerFrame.removeView(stickerView);
                                }

                                @Override
                                public void onSelect(StickerView stickerView) {
                                    // Exactly one sticker is in edit at a time: the previous one
                                    // is turned off before the selected one is turned on.
                                    activeSticker.setInEdit(false);
                                    activeSticker = stickerView;
                                    activeSticker.setInEdit(true);
                                }

                                @Override
                                public void onBringToFront(StickerView stickerView) {
                                    // For example, with [A, B, C] and B brought to front, index 1
                                    // is not the last index, so B is removed and appended to give
                                    // [A, C, B]. This code reorders only the list.
                                    int currentIndex = stickers.indexOf(stickerView);
                                    if (currentIndex != stickers.size() - 1) {
                                        stickers.add(stickers.size(), stickers.remove(currentIndex));
                                    }
                                }
                            });
                            stickerFrame.addView(sticker, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            stickers.add(sticker);

                            // Either way the newly added sticker becomes the active one. The else
                            // branch also switches off the previous one.
                            if (activeSticker == null) {
                                activeSticker = sticker;
                                activeSticker.setInEdit(true);
                            } else {
                                activeSticker.setInEdit(false);
                                activeSticker = sticker;
                                activeSticker.setInEdit(true);
                            }
                            dialog.dismiss();
                        }
                    }
                }
            });

            dialog.show();

            // Back dismisses the dialog and is consumed; every other key goes on to the dialog's
            // own views, such as the text field.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return keyCode == KeyEvent.KEYCODE_BACK;

                }
            });


            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width and height
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

        }//mode9

        else if (mode == 10) { // On Sticker clicked

            // The dialog width stays the screen width minus 10 pixels; only the height depends on
            // orientation.
            int dialogWidth = 0;
            int dialogHeight = 0;

            Display display = getWindowManager().getDefaultDisplay();
            dialogWidth = display.getWidth();
            dialogHeight = display.getHeight();

            // In landscape the height comes from the width: 1920 wide gives 1920 / 2.1 = 914. In
            // portrait it is two thirds of the height: 1920 tall gives 1280.
            if (dialogWidth > dialogHeight) {
                dialogHeight = (int)(dialogWidth / 2.1);
            } else {
                dialogHeight = (int)(dialogHeight / 1.5);
            }
            dialog = new StickerDialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_sticker);
            dialog.setCancelable(true);

            //Dialog background made transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The slide-up animation is started on the decor view's first child before show, so
            // the grid slides in as the dialog appears.
            ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView();
            View child = root.getChildAt(0);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_up);
            child.startAnimation(animation);

            Window window = dialog.getWindow();
            // FLAG_DIM_BEHIND is cleared so the preview behind stays undimmed. The full-size
            // layout set here is replaced by the computed size on the next call.
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            //Setting Layout size properly
            dialog.getWindow().setLayout(dialogWidth - 10, dialogHeight);

            //Setting the grid adapter
            GridView gridStickers = (GridView)dialog.findViewById(R.id.gridSmiley);
            // The adapter was built once in onCreate and is reused by every emoji dialog.
            gridStickers.setAdapter(smileyAdapter);

            dialog.show();
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    // Returning true for every key consumes all key events. Back also closes the
                    // dialog.
                    return true;
                }
            });

            gridStickers.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // position indexes EmojiAdapter.emojiResIds, so the grid's rows must follow
                    // that array's order.
                    stickerBitmap = BitmapFactory.decodeResource(getResources(),
                            EmojiAdapter.emojiResIds[position]);

                    // Emoji stickers get the same listener behavior as text stickers, so both
                    // kinds share one stickers list and one activeSticker.
                    final StickerView sticker = new StickerView(AddStickerActivity.this);
                    sticker.setBitmap(stickerBitmap);
                    sticker.setOperationListener(new StickerView.StickerListener() {
                        @Override
                        public void onRemove(StickerView stickerView) {
                            stickers.remove(stickerView);
                            stickerFrame.removeView(stickerView);
                        }

                        @Override
                        public void onSelect(StickerView stickerView) {
                            activeSticker.setInEdit(false);
                            activeSticker = stickerView;
                            activeSticker.setInEdit(true);
                        }

                        @Override
                        public void onBringToFront(StickerView stickerView) {
                            int currentIndex = stickers.indexOf(stickerView);
                            if (currentIndex != stickers.size() - 1) {
                                stickers.add(stickers.size(), stickers.remove(currentIndex));
                            }
                        }
                    });
                    stickerFrame.addView(sticker, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    stickers.add(sticker);

                    if (activeSticker == null) {
                        activeSticker = sticker;
                        activeSticker.setInEdit(true);
                    } else {
                        activeSticker.setInEdit(false);
                        activeSticker = sticker;
                        activeSticker.setInEdit(true);
                    }
                    // The dialog closes after a single pick, so each click on the add button adds
                    // one emoji.
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Builds the swatch list in four groups: fully saturated hues, three lighter tints per hue,
     * two darker shades per hue, and a gray ramp from black upward.
     */
    private static ArrayList buildColorPalette() {
        final ArrayList colors = new ArrayList();
        // Hue runs from 0 to 360 in steps of 20, giving 19 hues, so this group adds 19 colors.
        for (int hue = 0; hue <= 360; hue += 20) {
            colors.add(hsvToColor(hue, 1.0f, 1.0f));
        }
        // There are three tints for each of the 19 hues, giving 57 entries.
        for (int hue = 0; hue <= 360; hue += 20) {
            colors.add(hsvToColor(hue, 0.25f, 1.0f));
            colors.add(hsvToColor(hue, 0.5f, 1.0f));
            colors.add(hsvToColor(hue, 0.75f, 1.0f));
        }
        // Two darker shades for each of the 19 hues add 38 entries.
        for (int hue = 0; hue <= 360; hue += 20) {
            colors.add(hsvToColor(hue, 1.0f, 0.5f));
            colors.add(hsvToColor(hue, 1.0f, 0.75f));
        }
        // Saturation 0 makes the hue irrelevant, so this group yields grays from black upward. The
        // step is a float sum, so the final value may land just above 1.0 and end the loop.
        for (float value = 0.0f; value <= 1.0f; value += 0.1f) {
            colors.add(hsvToColor(0.0f, 0.0f, value));
        }
        return colors;
    }

    private static int hsvToColor(float hue, float saturation, float value) {
        // Alpha 255 makes every swatch fully opaque.
        return Color.HSVToColor(255, new float[]{hue, saturation, value});
    }

    /**
     * The bitmap is the view's current size. The background drawable is painted first, then the
     * view and its children on top.
     */
    public static Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Output goes to a temp folder under external storage, which is created if absent. Any
     * existing temp.png is deleted first, so a failed write leaves no stale overlay behind.
     */
    public static void saveTempBitmap(Bitmap bitmap) {

        File folder = new File(Environment.getExternalStorageDirectory()
                .toString() + "/" + EditorState.appFolder + "/temp/");

        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The format call has no arguments, so the name is always "temp.png".
        File imageFile = new File(folder, String.format("temp.png"));
        if (imageFile.exists())
            imageFile.delete();

        try {
            OutputStream stream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 80 is ignored and transparency is kept. Write
            // errors are only logged, so the caller is not told about them.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
