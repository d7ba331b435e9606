/*
 * Lets the user place text stickers, emoji stickers and a movable caption over a video preview,
 * then burns that layer into the video. onCreate wires four menu buttons to onClick. Each branch
 * of onClick adds views to stickerLayer, or recolours the caption held in snapText. Adding a text,
 * caption or emoji sticker also sets the shared bitmap field, and the Done menu item only saves
 * once it is non-null. Saving runs SaveVideoTask: onPreExecute captures stickerLayer into
 * temp/temp.png, doInBackground hands that image to FfmpegProgress.overlayVideo, and onPostExecute
 * opens the share screen.
 */
package com.dream.photovideoeditor.VideoEditor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.StickerDialog;
import com.BaseActivity;
import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.VideoEditor.VideoTrim.VideoLibTrim;
import com.dream.photovideoeditor.VideoEditor.Views.HorizontalListView;
import com.EditorState;
import com.FontAdapter;
import com.EmojiAdapter;
import com.FfmpegProgress;
import com.StickerTouchListener;
import com.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class WaterMarkVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Side length in pixels of every palette cell, applied directly to GridView.LayoutParams width
     * and height.
     */
    static int cellSize = 80;
    /**
     * Read once when the activity object is built. It bounds the trim timeline and becomes the
     * default end time when no trim range was chosen.
     */
    float maxDurationSeconds = VideoEditorActivity.duration;
    LinearLayout snapBgButton, snapTextButton, textButton, emojiButton;
    RelativeLayout stickerLayer;
    /**
     * Asset names indexed by font grid position; the adapter and the click handler both rely on
     * this order matching.
     */
    String[] fontFiles = {"font1.ttf", "font2.ttf", "font3.ttf",
            "font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf",
            "font9.ttf", "font11.ttf", "font12.ttf", "font13.ttf",
            "font49.ttf", "font50.ttf"};
    Dialog dialog;
    String dateString;
    EditText editText;
    /**
     * These are reassigned every time a text dialog opens, so they always refer to the views of
     * the most recently built dialog.
     */
    ImageView keyboardButton, colorButton, gravityButton, fontStyleButton, doneButton;
    GridView fontGrid, colorGrid;
    LinearLayout fontListLayout, colorListLayout;
    /**
     * The single sticker in edit mode. Each newly added sticker takes this role and the previous
     * one leaves edit mode.
     */
    StickerView activeSticker;
    /**
     * Target of the caption background controls. It starts as tv_snaptext from the layout, then
     * points at the newest caption, or at whichever caption was last touched.
     */
    TextView snapText;
    EmojiAdapter emojiAdapter;
    HorizontalListView snapColorList;
    ProgressDialog progressDialog;
    /**
     * Stacking order of bitmap stickers, with the front-most one last. Captions made by
     * textListener are not added here.
     */
    ArrayList<View> stickers;
    Typeface typeface;
    SeekBar opacitySeekBar;
    /**
     * Shared by both text dialogs and the caption background palette. A colour picked in one
     * therefore becomes the starting colour of the next.
     */
    int textColor = Color.WHITE;
    /**
     * Alignment cycle state: 0 is centre, 1 is right, 2 is left. It persists across dialogs
     * because it is a field.
     */
    int textAlign = 0;
    /**
     * Last bitmap rendered for a sticker. Being non-null is the only condition the Done menu item
     * checks before saving.
     */
    Bitmap bitmap;
    InputMethodManager inputMethodManager;
    Uri videoUri;
    /**
     * Builds a movable caption instead of a bitmap sticker. It is a full-width, centred TextView
     * on a translucent black background, added on top of stickerLayer.
     */
    TextAddListener textListener = new TextAddListener() {

        @Override
        public void onTextAdded(String inputText, int color, Typeface font) {
            TextView txt = new TextView(WaterMarkVideoActivity.this);
            // Touching a caption makes it the target of the caption background palette and the
            // opacity bar.
            txt.setOnTouchListener(new StickerTouchListener(new StickerTouchListener.TouchSelectCallback() {
                @Override
                public void onSelected(View v) {
                    snapText = (TextView) v;
                }
            }));
            txt.setText(inputText);
            txt.setTypeface(font);
            txt.setTextColor(color);
            txt.setBackgroundColor(getResources().getColor(R.color.Black_trans));
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            txt.setLayoutParams(layoutParam);
            txt.setGravity(Gravity.CENTER);
            Random random = new Random();
            int id = random.nextInt();
            // random non-negative view id
            txt.setId(id < 0 ? id - (id * 2) : id);
            txt.setTextSize(20);
            txt.setPadding(10, 5, 10, 5);
            // The newest caption immediately becomes the one the background controls act on.
            snapText = txt;
            stickerLayer.addView(txt);
        }
    };
    private VideoLibTrim timeLine;
    String videoFileName;

    /**
     * Renders a view at its current laid-out size into an ARGB_8888 bitmap. The background
     * drawable is drawn first, then the view itself. The view must already be measured, because
     * Bitmap.createBitmap throws IllegalArgumentException for a zero width or height.
     */
    public static Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.TRANSPARENT);
        }
        v.draw(c);
        return b;
    }

    /**
     * Writes the bitmap as temp.png under the app folder on external storage, creating the folder
     * and deleting any previous file first. The quality 80 has no effect for PNG, which is
     * lossless. Write errors are only printed, so the caller gets no signal of failure.
     */
    public static void saveTempBitmap(Bitmap finalBitmap) {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + EditorState.appFolder + "/temp/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File imageFile = new File(dir, String.format("temp.png"));
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always fully opaque, because alpha is fixed at 255.
     */
    private static int hsvToColor(float h, float s, float v) {
        return Color.HSVToColor(255, new float[]{h, s, v});
    }

    /**
     * Hues are stepped 0 to 360 in 20-degree steps, 19 values with red at both ends. The list
     * holds 19 full colours, then 57 pastel tints at saturation 0.25, 0.5 and 0.75, then 38 darker
     * shades at value 0.5 and 0.75, then a grey ramp upward from black. For example, i = 120 with
     * saturation 0.5 yields a pale green.
     */
    private static ArrayList buildColorPalette() {
        ArrayList cp = new ArrayList();
        int i;
        for (i = 0; i <= 360; i += 20)
            cp.add(hsvToColor(i, 1, 1));
        for (i = 0; i <= 360; i += 20) {
            cp.add(hsvToColor(i, 0.25f, 1));
            cp.add(hsvToColor(i, 0.5f, 1));
            cp.add(hsvToColor(i, 0.75f, 1));
        }
        for (i = 0; i <= 360; i += 20) {
            cp.add(hsvToColor(i, 1, 0.5f));
            cp.add(hsvToColor(i, 1, 0.75f));
        }
        // The float step accumulates rounding error, so the exact number of grey entries depends
        // on where f crosses 1.
        for (float f = 0; f <= 1; f += 0.1f)
            cp.add(hsvToColor(0, 0, f));
        return cp;
    }

    @Override
    public void onBackPressed() {
        // The flag is raised before the activity finishes, so it is already set when the previous
        // screen resumes.
        VideoEditorActivity.videoNeedsLoad = true;
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked menu button. ll_Text opens the text sticker dialog, ll_emoji the
     * emoji picker, ll_snapText the caption dialog, and ll_snapBG the caption background panel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_Text) {
            dialog = new Dialog(WaterMarkVideoActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_text);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The keyboard is forced open so typing can start at once. The keyboard button later
            // reopens it after the font or colour panels hid it.
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            final TextView previewText = new TextView(WaterMarkVideoActivity.this);
            editText = (EditText) dialog.findViewById(R.id.edittext);
            editText.requestFocus();
            fontListLayout = (LinearLayout) dialog.findViewById(R.id.lyfontlist);
            fontListLayout.setVisibility(View.GONE);
            fontGrid = (GridView) dialog.findViewById(R.id.gvfontlist);
            // Font, colour and keyboard panels are mutually exclusive. Each button shows its own
            // panel and hides the others, together with the soft keyboard where relevant.
            fontGrid.setAdapter(new FontAdapter(this, fontFiles));
            fontGrid.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Typeface stays null until a font is picked, and the done handler applies
                    // whatever value it holds.
                    typeface = Typeface.createFromAsset(getAssets(), fontFiles[position]);
                    editText.setTypeface(typeface);
                    previewText.setTypeface(typeface);
                }
            });
            colorListLayout = (LinearLayout) dialog.findViewById(R.id.lycolorlist);
            colorListLayout.setVisibility(View.GONE);
            colorGrid = (GridView) dialog.findViewById(R.id.gvcolorlist);
            final ArrayList list = buildColorPalette();
            // Reuses the platform single-line TextView as a colour swatch. Each swatch's text is
            // blanked, its background is painted with the palette int, and its layout params are
            // forced to a cellSize square. The params are installed first so that getLayoutParams
            // returns a GridView.LayoutParams that can then be resized.
            ArrayAdapter adapter = new ArrayAdapter<Integer>(this.getApplicationContext(), android.R.layout.simple_list_item_1, list) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setBackgroundColor((int) list.get(position));
                    view.setText("");
                    view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
                    GridView.LayoutParams params = (GridView.LayoutParams) view.getLayoutParams();
                    params.width = cellSize;
                    params.height = cellSize;
                    view.setLayoutParams(params);
                    view.requestLayout();
                    return view;
                }
            };
            colorGrid.setAdapter(adapter);
            colorGrid.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    // The adapter's items are the boxed Integer colours from buildColorPalette, so
                    // the cast unboxes an ARGB value.
                    textColor = (int) parent.getItemAtPosition(position);
                    editText.setTextColor(textColor);
                    previewText.setTextColor(textColor);
                }
            });
            keyboardButton = (ImageView) dialog.findViewById(R.id.iv_keyboard);
            keyboardButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    fontListLayout.setVisibility(View.GONE);
                    colorListLayout.setVisibility(View.GONE);
                }
            });
            fontStyleButton = (ImageView) dialog.findViewById(R.id.iv_fontstyle);
            fontStyleButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    fontListLayout.setVisibility(View.VISIBLE);
                    colorListLayout.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });
            colorButton = (ImageView) dialog.findViewById(R.id.iv_color);
            colorButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    colorListLayout.setVisibility(View.VISIBLE);
                    fontListLayout.setVisibility(View.GONE);
                }
            });
            gravityButton = (ImageView) dialog.findViewById(R.id.iv_gravity);
            gravityButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each press moves one step through centre, right, left and back to centre.
                    // The icon always shows the alignment just applied.
                    if (textAlign == 0) {
                        textAlign = 1;
                        gravityButton.setImageDrawable(getResources()
                                .getDrawable(R.drawable.text_alignright));
                        editText.setGravity(Gravity.RIGHT);
                        previewText.setGravity(Gravity.RIGHT);
                    } else if (textAlign == 1) {
                        gravityButton.setImageDrawable(getResources()
                                .getDrawable(R.drawable.text_alignleft));
                        editText.setGravity(Gravity.LEFT);
                        previewText.setGravity(Gravity.LEFT);
                        textAlign = 2;
                    } else if (textAlign == 2) {
                        textAlign = 0;
                        gravityButton.setImageDrawable(getResources()
                                .getDrawable(R.drawable.text_aligncenter));
                        editText.setGravity(Gravity.CENTER);
                        previewText.setGravity(Gravity.CENTER);
                    }
                }
            });
            final TextView txtEnteredText = (TextView) dialog.findViewById(R.id.txtEnteredText);
            txtEnteredText.setDrawingCacheEnabled(true);
            doneButton = (ImageView) dialog.findViewById(R.id.iv_done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rendered sticker is always centred, whatever textAlign holds, because
                    // Gravity.CENTER is set here.
                    txtEnteredText.setText(editText.getText().toString());
                    txtEnteredText.setTypeface(typeface);
                    txtEnteredText.setTextColor(textColor);
                    txtEnteredText.setGravity(Gravity.CENTER);
                    // Empty input only shows a toast and leaves the dialog open.
                    if (editText.getText().toString().matches("")) {
                        Toast.makeText(WaterMarkVideoActivity.this.getApplicationContext(), "Enter Text", Toast.LENGTH_LONG).show();
                    } else {
                        Canvas canvas;
                        // The dialog stays open without feedback until txtEnteredText has a
                        // non-zero laid-out size, because rendering into a zero-sized bitmap would
                        // throw.
                        if (txtEnteredText.getWidth() > 0 && txtEnteredText.getHeight() > 0) {
                            bitmap = Bitmap.createBitmap(txtEnteredText.getWidth(), txtEnteredText.getHeight(), Bitmap.Config.ARGB_8888);
                            canvas = new Canvas(bitmap);
                            txtEnteredText.setText(editText.getText().toString());
                            txtEnteredText.draw(canvas);

                            // Each sticker fills the whole layer and draws the rendered bitmap,
                            // which the user can then move and remove.
                            final StickerView sticker = new StickerView(WaterMarkVideoActivity.this);
                            sticker.setBitmap(bitmap);
                            sticker.setOperationListener(new StickerView.StickerListener() {

                                @Override
                                public void onRemove(StickerView stickerView) {
                                    stickers.remove(stickerView);
                                    stickerLayer.removeView(stickerView);
                                }

                                @Override
                                public void onSelect(StickerView stickerView) {
                                    // activeSticker is non-null here because every sticker added
                                    // by this screen becomes active as soon as it is added.
                                    activeSticker.setInEdit(false);
                                    activeSticker = stickerView;
                                    activeSticker.setInEdit(true);
                                }

                                @Override
                                public void onBringToFront(StickerView stickerView) {
                                    // Only the list order changes. For example, [A, B, C] with A
                                    // brought forward becomes [B, C, A], while stickerLayer's
                                    // child order is left as it is.
                                    int index = stickers.indexOf(stickerView);
                                    if (index == stickers.size() - 1) return;
                                    StickerView sticker = (StickerView) stickers.remove(index);
                                    stickers.add(stickers.size(), sticker);
                                }
                            });
                            stickerLayer.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                            stickers.add(sticker);
                            // Only one sticker may show edit controls, so the old one is switched
                            // off before the new one takes over.
                            if (activeSticker != null) {
                                activeSticker.setInEdit(false);
                            }
                            activeSticker = sticker;
                            activeSticker.setInEdit(true);
                            dialog.dismiss();
                        }
                    }
                }
            });

            dialog.show();
            // BACK dismisses the dialog and is consumed; every other key goes on to the dialog's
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
            // Set after show() so the full-screen size applies to the window actually displayed.
            // copyFrom keeps the window's other attributes.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        } else if (v.getId() == R.id.ll_emoji) {
            // The dialog height (held in dialogWidth) depends on orientation. A 1080x1920 portrait
            // screen gives 1920/1.5 = 1280, so the window is 1070 by 1280. A 1920x1080 landscape
            // screen gives 1920/2.1 = 914, so the window is 1910 by 914.
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();  // deprecated
            int height = display.getHeight();  // deprecated
            int dialogWidth;
            if (width > height) {
                dialogWidth = (int) (width / 2.1);
            } else {
                dialogWidth = (int) (height / 1.5);
            }
            dialog = new StickerDialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_sticker);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The slide-up animation runs on the first child of the decor view, which holds the
            // inflated sticker layout.
            View mainLayout = ((ViewGroup) dialog.getWindow().getDecorView()).getChildAt(0);
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.anim_slide_up);
            mainLayout.startAnimation(slideUp);
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // This later setLayout call replaces the MATCH_PARENT size set just above.
            dialog.getWindow().setLayout(width - 10, dialogWidth);
            final GridView gridSmiley = (GridView) dialog.findViewById(R.id.gridSmiley);

            gridSmiley.setAdapter(emojiAdapter);
            dialog.show();
            // Unlike the text dialog, this listener returns true for every key, so all key events
            // are consumed here.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return true;
                }
            });
            gridSmiley.setOnItemClickListener(new GridView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos,
                                        long id) {
                    // The grid position indexes EmojiAdapter.emojiResIds, so the adapter and this
                    // array must list the emojis in the same order.
                    bitmap = BitmapFactory.decodeResource(getResources(), EmojiAdapter.emojiResIds[pos]);
                    final StickerView sticker = new StickerView(WaterMarkVideoActivity.this);
                    sticker.setBitmap(bitmap);
                    sticker.setOperationListener(new StickerView.StickerListener() {

                        @Override
                        public void onRemove(StickerView stickerView) {
                            stickers.remove(stickerView);
                            stickerLayer.removeView(stickerView);
                        }

                        @Override
                        public void onSelect(StickerView stickerView) {
                            activeSticker.setInEdit(false);
                            activeSticker = stickerView;
                            activeSticker.setInEdit(true);
                        }

                        @Override
                        public void onBringToFront(StickerView stickerView) {
                            int index = stickers.indexOf(stickerView);
                            if (index == stickers.size() - 1) return;
                            StickerView sticker = (StickerView) stickers.remove(index);
                            stickers.add(stickers.size(), sticker);
                        }
                    });
                    stickerLayer.addView(sticker,
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    stickers.add(sticker);
                    if (activeSticker != null) {
                        activeSticker.setInEdit(false);
                    }
                    activeSticker = sticker;
                    activeSticker.setInEdit(true);
                    dialog.dismiss();
                }
            });
        } else if (v.getId() == R.id.ll_snapText) {
            // Builds the same dialog as the text sticker branch, but Done produces a caption
            // through textListener instead of a bitmap sticker.
            dialog = new Dialog(WaterMarkVideoActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_text);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            final TextView previewText = new TextView(WaterMarkVideoActivity.this);
            editText = (EditText) dialog.findViewById(R.id.edittext);
            editText.requestFocus();
            fontListLayout = (LinearLayout) dialog.findViewById(R.id.lyfontlist);
            fontListLayout.setVisibility(View.GONE);
            fontGrid = (GridView) dialog.findViewById(R.id.gvfontlist);
            fontGrid.setAdapter(new FontAdapter(this, fontFiles));
            fontGrid.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    typeface = Typeface.createFromAsset(getAssets(), fontFiles[position]);
                    editText.setTypeface(typeface);
                    previewText.setTypeface(typeface);
                }
            });
            colorListLayout = (LinearLayout) dialog.findViewById(R.id.lycolorlist);
            colorListLayout.setVisibility(View.GONE);
            colorGrid = (GridView) dialog.findViewById(R.id.gvcolorlist);
            final ArrayList list = buildColorPalette();
            ArrayAdapter adapter = new ArrayAdapter<Integer>(this.getApplicationContext(), android.R.layout.simple_list_item_1, list) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setBackgroundColor((int) list.get(position));
                    view.setText("");
                    view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
                    GridView.LayoutParams params = (GridView.LayoutParams) view.getLayoutParams();
                    params.width = cellSize;
                    params.height = cellSize;
                    view.setLayoutParams(params);
                    view.requestLayout();
                    return view;
                }
            };
            colorGrid.setAdapter(adapter);
            colorGrid.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    textColor = (int) parent.getItemAtPosition(position);
                    editText.setTextColor(textColor);
                    previewText.setTextColor(textColor);
                }
            });
            keyboardButton = (ImageView) dialog.findViewById(R.id.iv_keyboard);
            keyboardButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    fontListLayout.setVisibility(View.GONE);
                    colorListLayout.setVisibility(View.GONE);
                }
            });
            fontStyleButton = (ImageView) dialog.findViewById(R.id.iv_fontstyle);
            fontStyleButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    fontListLayout.setVisibility(View.VISIBLE);
                    colorListLayout.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            });
            colorButton = (ImageView) dialog.findViewById(R.id.iv_color);
            colorButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    colorListLayout.setVisibility(View.VISIBLE);
                    fontListLayout.setVisibility(View.GONE);
                }
            });
            gravityButton = (ImageView) dialog.findViewById(R.id.iv_gravity);
            gravityButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (textAlign == 0) {
                        textAlign = 1;
                        gravityButton.setImageDrawable(getResources()
                                .getDrawable(R.drawable.text_alignright));
                        editText.setGravity(Gravity.RIGHT);
                        previewText.setGravity(Gravity.RIGHT);
                    } else if (textAlign == 1) {
                        gravityButton.setImageDrawable(getResources()
                                .getDrawable(R.drawable.text_alignleft));
                        editText.setGravity(Gravity.LEFT);
                        previewText.setGravity(Gravity.LEFT);
                        textAlign = 2;
                    } else if (textAlign == 2) {
                        textAlign = 0;
                        gravityButton.setImageDrawable(getResources()
                                .getDrawable(R.drawable.text_aligncenter));
                        editText.setGravity(Gravity.CENTER);
                        previewText.setGravity(Gravity.CENTER);
                    }
                }
            });
            final TextView txtEnteredText = (TextView) dialog.findViewById(R.id.txtEnteredText);
            txtEnteredText.setDrawingCacheEnabled(true);
            doneButton = (ImageView) dialog.findViewById(R.id.iv_done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the manager stored when this dialog opened, so it is set before this
                    // handler can run.
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    txtEnteredText.setText(editText.getText().toString());
                    txtEnteredText.setTypeface(typeface);
                    txtEnteredText.setTextColor(textColor);
                    txtEnteredText.setGravity(Gravity.CENTER);
                    if (editText.getText().toString().matches("")) {
                        Toast.makeText(WaterMarkVideoActivity.this.getApplicationContext(), "Enter Text", Toast.LENGTH_LONG).show();
                    } else {
                        Canvas canvas;
                        if (txtEnteredText.getWidth() > 0 && txtEnteredText.getHeight() > 0) {
                            bitmap = Bitmap.createBitmap(txtEnteredText.getWidth(), txtEnteredText.getHeight(), Bitmap.Config.ARGB_8888);
                            canvas = new Canvas(bitmap);
                            txtEnteredText.setText(editText.getText().toString());
                            txtEnteredText.draw(canvas);
                            // The rendered bitmap is not added to the layer. Still, assigning it
                            // to the bitmap field is what lets the Done menu item save a video
                            // that holds only captions.
                            textListener.onTextAdded(editText.getText().toString(), textColor, typeface);
                            dialog.dismiss();
                        }
                    }
                }
            });
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        } else if (v.getId() == R.id.ll_snapBG) {
            // Requires the current caption to hold text. This is the layout's own tv_snaptext
            // until a caption has been added or touched.
            if (TextUtils.isEmpty(snapText.getText().toString())) {
                Toast.makeText(WaterMarkVideoActivity.this, "First Add SnapText..", Toast.LENGTH_SHORT).show();
            } else {
                // The colour panel replaces the bottom menu until its cancel button restores the
                // menu.
                findViewById(R.id.include_snapBg).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_menu).setVisibility(View.GONE);
                snapColorList = (HorizontalListView) findViewById(R.id.gv_snapcolorlist);
                ((ImageView) findViewById(R.id.btn_cancel_snapcolor)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.include_snapBg).setVisibility(View.GONE);
                        findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
                    }
                });
                opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_snapopacity);
                final ArrayList list = buildColorPalette();
                ArrayAdapter adapter = new ArrayAdapter<Integer>(this.getApplicationContext(), android.R.layout.simple_list_item_1, list) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView view = (TextView) super.getView(position, convertView, parent);
                        view.setBackgroundColor((int) list.get(position));
                        view.setText("");
                        // Unlike the dialog palettes, these swatches get horizontal padding, since
                        // they sit in a horizontal list.
                        view.setPadding(2, 0, 2, 0);
                        view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
                        GridView.LayoutParams params = (GridView.LayoutParams) view.getLayoutParams();
                        params.width = cellSize;
                        params.height = cellSize;
                        view.setLayoutParams(params);
                        view.requestLayout();
                        return view;
                    }
                };
                snapColorList.setAdapter(adapter);
                snapColorList.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                        // The picked colour is also stored in textColor, so it becomes the
                        // starting colour of the next text dialog. The caption background starts
                        // at alpha 128, about half opacity.
                        textColor = (int) parent.getItemAtPosition(position);
                        snapText.setBackgroundColor(textColor);
                        snapText.getBackground().setAlpha(128);
                        // Dismisses whatever dialog the field last held, because this panel opens
                        // no dialog of its own.
                        dialog.dismiss();
                    }
                });
                opacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Alpha is the seek position plus 20, so position 0 gives alpha 20 and
                        // position 100 gives 120.
                        snapText.getBackground().setAlpha(progress + 20);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermarkvideo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_text_watermark));
        // The extra is used both as a file path for the metadata retriever and the overlay, and as
        // a URI for the timeline.
        videoFileName = getIntent().getStringExtra("videofilename");
        videoUri = Uri.parse(videoFileName);
        stickers = new ArrayList<View>();
        stickerLayer = (RelativeLayout) findViewById(R.id.frm_sticker);
        snapText = (TextView) findViewById(R.id.tv_snaptext);
        emojiButton = (LinearLayout) findViewById(R.id.ll_emoji);
        emojiButton.setOnClickListener(this);
        snapTextButton = (LinearLayout) findViewById(R.id.ll_snapText);
        snapTextButton.setOnClickListener(this);
        textButton = (LinearLayout) findViewById(R.id.ll_Text);
        textButton.setOnClickListener(this);
        snapBgButton = (LinearLayout) findViewById(R.id.ll_snapBG);
        snapBgButton.setOnClickListener(this);
        timeLine = (VideoLibTrim) findViewById(R.id.timeLine);
        // The timeline view is optional in the layout, so it is configured only when it is
        // present.
        if (timeLine != null) {
            timeLine.setMaxDuration((int) maxDurationSeconds);
            timeLine.setVideoURI(videoUri);
            timeLine.setVideoInformationVisibility(true);
        }
        emojiAdapter = new EmojiAdapter(this);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Saving needs at least one rendered sticker or caption, tracked by the bitmap field.
            case R.id.done:
                if (bitmap != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH-mm_dd-MMM");
                    dateString = sdf.format(new Date());
                    // Start and end both at zero means no trim range was chosen, so the whole
                    // video, 0 to maxDurationSeconds, is used.
                    if ((EditorState.startTime == 0f) && (EditorState.endTime == 0f)) {
                        EditorState.startTime = 0.0f;
                        EditorState.endTime = maxDurationSeconds;
                        EditorState.clipDuration = maxDurationSeconds;
                    }
                    // dateString is computed here and used again in onPreExecute. That method also
                    // rebuilds outputName and outputPath, replacing these values before the encode
                    // starts.
                    EditorState.outputName = "VidWatermark" + "_" + dateString;
                    EditorState.outputPath = EditorState.outputDirectory + EditorState.outputName + ".mp4";
                    // The active sticker leaves edit mode first, so the capture in onPreExecute
                    // sees it that way.
                    if (activeSticker != null) {
                        activeSticker.setInEdit(false);
                    }
                    new SaveVideoTask().execute(new String[0]);

                } else {
                    Toast.makeText(WaterMarkVideoActivity.this, "Bitmap null", Toast.LENGTH_SHORT).show();
                }
                break;
            case android.R.id.home:
                // Goes through onBackPressed so the editor reload flag is raised on this path too.
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Callback taking the caption text, colour and typeface. Only the caption dialog calls it,
     * through textListener.
     */
    public interface TextAddListener {
        public void onTextAdded(String text, int color, Typeface font);
    }

    /**
     * Raw AsyncTask whose steps run in order. onPreExecute builds the overlay image on the UI
     * thread, doInBackground encodes on a worker thread, and onPostExecute reports the result on
     * the UI thread.
     */
    final class SaveVideoTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            // Blocks until the overlay finishes, reading the PNG written in onPreExecute. It
            // returns true only when the output was written.
            boolean written = FfmpegProgress.overlayVideo(videoFileName, EditorState.storageRoot + "/" + EditorState.appFolder + "/temp/temp.png", EditorState.outputPath, new FfmpegProgress.ProgressListener() {
                @Override
                public void onProgress(final String line) {
                    // Each line of encoder output is appended to the progress message, on the UI
                    // thread, where the dialog may be changed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Watermark Video.." + line);
                        }
                    });
                }
            });
            // The null result is how onPostExecute tells failure from success.
            return written ? EditorState.outputPath : null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // The dialog was created in onPreExecute. The null check guards only this dismiss
            // call.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The share screen opens when ffmpeg wrote the output; doInBackground returns null
            // when it failed.
            if (object == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(getApplicationContext(), ShareVideoActvity.class));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot leave this screen while the encode runs.
            progressDialog = new ProgressDialog(WaterMarkVideoActivity.this);
            progressDialog.setMessage("Creating Watermark Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(videoFileName);
                // getFrameAtTime() with no arguments returns one frame. Only its size is used, so
                // that the captured layer is scaled to the video's pixel dimensions.
                Bitmap b = mediaMetadataRetriever.getFrameAtTime();
                Bitmap viewBitmap = captureView(stickerLayer);
                // Scaling without filtering stretches the screen-sized layer to the frame size.
                // For example, a 1080x1200 layer over a 1280x720 video becomes 1280x720.
                Bitmap newWaterMarkBitmap = Bitmap.createScaledBitmap(viewBitmap, b.getWidth(), b.getHeight(), false);
                saveTempBitmap(newWaterMarkBitmap);
                mediaMetadataRetriever.release();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String name = "Vid";
            try {
                // Strips one known video extension from the file name. For example, clip.mkv
                // becomes clip, and the output is named Watermark_clip_ followed by dateString. If
                // the name cannot be read, Vid is used.
                name = new File(videoFileName).getName().replaceAll("\\.mp4$", "").replaceAll("\\.mkv$", "").replaceAll("\\.3gp$", "").replaceAll("\\.avi$", "").replaceAll("\\.vob$", "");
            } catch (Exception e) {
            }
            EditorState.outputName = "Watermark" + "_" + name + "_" + dateString;
            EditorState.outputPath = EditorState.outputDirectory + EditorState.outputName + ".mp4";
        }
    }
}
