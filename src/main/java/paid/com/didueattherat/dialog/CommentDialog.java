/*
 * Shows the comments for one podcast in a dialog and lets the user page through them, post a
 * comment with an optional emoticon image, mention or copy another comment, and delete their own.
 * Comments load in pages on a background thread. The thread writes the page into
 * searchResults_temp, and pageLoadedHandler then adds it to the top of searchResults on the UI
 * thread. Refresh, posting and deleting all start over by handing the list a new, empty adapter
 * and resetting pagetotal and loaderFlag, so loading starts again from offset 0. The istuched flag
 * stays set from a refresh or send until the next page has loaded, which keeps requests from
 * overlapping. The emoticon panel is filled lazily the first time it opens, from a parsed
 * catalogue grouped by category key.
 */
package paid.com.didueattherat.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import paid.com.didueattherat.R;
import paid.com.didueattherat.adapter.CommentListAdapter;
import paid.com.didueattherat.bean.CommentNONbean;
import paid.com.didueattherat.bean.EmoticonNONbean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.json.CommentJsonPaser;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.EmoticonXmlpaser;

public class CommentDialog extends Dialog {
    public static String podcastAddr = "";
    /**
     * Written by the scroll listener on every scroll state change. Because it is static, all
     * instances share it.
     */
    public static int SCROLL_STATE = 0;
    /**
     * Set from the change in the first visible position between scroll state changes. It starts at
     * -1, so the first state change never counts as scrolling up.
     */
    public static boolean mIsScrollingUp = false;
    private ListView commentListView;
    private int mLastFirstVisibleItem = -1;

    /**
     * The list the adapter shows, with the oldest comments first. Each loaded page is inserted at
     * index 0.
     */
    private List<CommentNONbean> searchResults = new ArrayList<CommentNONbean>();
    /**
     * The page most recently returned by the background fetch. The loader thread writes it and
     * pageLoadedHandler reads it.
     */
    private List<CommentNONbean> searchResults_temp = new ArrayList<CommentNONbean>();
    private TextView top_title = null;
    private EditText et_message;

    private ImageButton imb_reflash;
    public View view = null;
    private CommentListAdapter adapter;
    private ImageButton btn_back;
    private ImageButton btn_comment_setting;
    private ImageButton sayMessageBtn;
    private boolean internetYN = true;
    private ImageButton imb_emo = null;

    private RelativeLayout rr_emo;

    /**
     * Time and coordinates of the last touch down and up on the list. The swipe-to-close check in
     * the touch and click listeners uses them.
     */
    private long downTime = 0;
    private long upTime = 0;
    private float downX = 0, upX = 0;
    private float downY = 0, upY = 0;

    private CommentJsonPaser commentParser = null; // json parsing 담당
    private PodCastInfoBean podcastBean = null; // 팟캐스트정보 객체
    private CommentNONbean bean = null;
    private Context context;

    /**
     * Load gate. 0 allows the next page to load. Each onScroll at the top adds 1, so repeated
     * callbacks do not start a second fetch. 999 means an empty page came back and stops paging
     * until a reset sets it back to 0.
     */
    private int loaderFlag = 0;
    /**
     * pagetotal is the offset sent to the server. It grows by pagesize after each non-empty page:
     * 0, 30, 60 and so on.
     */
    private int pagesize = 30;
    private int pagetotal = 0;
    /**
     * Property key under which the user's nickname is stored in the property database.
     */
    private String NICK_NAME = "NICKNAME";
    private PropertyDB proDB = null;
    private SQLiteDatabase db = null;

    @SuppressLint("HandlerLeak")
    private Handler pageLoadedHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (searchResults_temp == null || searchResults_temp.size() == 0) {
                loaderFlag = 999;
            } else {
                pagetotal += pagesize;
                for (CommentNONbean bean : searchResults_temp) {
                    searchResults.add(0, bean);
                }
                adapter.notifyDataSetChanged();
                loaderFlag = 0;
            }
            commentListView.setSelection(searchResults_temp.size());
            btn_comment_setting.setBackgroundResource(R.drawable.settings_white_icon);
            istuched = false;
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler commentAddedHandler = new Handler() {
        public void handleMessage(Message msg) {
            pagetotal = 0;
            loaderFlag = 0;
            searchResults = new ArrayList<>();
            searchResults_temp = new ArrayList<>();
            adapter = new CommentListAdapter(context, searchResults, android_id);
            commentListView.setAdapter(adapter);
        }
    };
    private boolean istuched = false;
    private String android_id;

    /**
     * Reads the device id once. The click handlers compare it with each comment's id to decide
     * between deleting and mentioning. Alpha 239 of 255 makes the window background nearly opaque.
     */
    public CommentDialog(Context context, PodCastInfoBean podcastBean) {
        super(context);
        this.podcastBean = podcastBean;
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        this.context = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(239, 238, 238, 255)));
        android_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the database handles that onCreate opened.
        if (db != null) {
            db.close();
        }
        if (proDB != null) {
            proDB.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);

        // property db
        try {
            proDB = new PropertyDB(getContext());
            db = proDB.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        top_title = (TextView) findViewById(R.id.podcast_title);
        if (podcastBean != null) {
            // The title gets a leading tab, and every occurrence of "To " is removed from it.
            top_title.setText("\t" + podcastBean.getTitle().replaceAll("To ", ""));
        } else {
            System.exit(1);
        }

        et_message = (EditText) findViewById(R.id.et_message);
        // Shows the send button only while the input has text. Otherwise the refresh button takes
        // its place.
        et_message.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (et_message.getText().length() > 0) {
                    imb_reflash.setVisibility(View.GONE);
                    sayMessageBtn.setVisibility(View.VISIBLE);
                } else {
                    imb_reflash.setVisibility(View.VISIBLE);
                    sayMessageBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        commentListView = (ListView) findViewById(R.id.comment_row);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // 뒤로가기
                if (((upTime - downTime) < 300) && (upX - downX) > 190 && Math.abs(upY - downY) < 100) {
                    CommentDialog.this.dismiss();
                } else {
                    bean = (CommentNONbean) commentListView.getItemAtPosition(position + 1);

                    if (bean != null) {
                        // A tap on one's own comment offers deletion. A tap on anyone else's
                        // comment adds a mention.
                        if (bean.android_id_NON_.equals(android_id)) { // 내가 쓴글 삭제.
                            wanntDeleteDialog();
                        } else {

                            String mention = "#" + bean.nickName + " ";
                            // The mention is added only once. With nickname "kim" and text "hi",
                            // the input becomes "#kim  hi", with two spaces, and the cursor moves
                            // to the end.
                            if (et_message.getText().toString().indexOf(mention) == -1) {
                                mention = mention + " " + et_message.getText().toString();
                                et_message.setText(mention);
                                et_message.requestFocus();
                                et_message.setSelection(et_message.length());
                            }
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(et_message, InputMethodManager.SHOW_FORCED);
                        }
                    }
                }
            }

            ;
        });

        commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                // The comment text goes to the clipboard. Before Honeycomb this uses the old text
                // ClipboardManager; from Honeycomb on it uses ClipData. Returning true consumes
                // the long press, so no normal click follows.
                bean = (CommentNONbean) commentListView.getItemAtPosition(position + 1);

                if (bean != null) {
                    if (bean.comment != null && !bean.comment.equals("")) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(bean.comment);
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", bean.comment);
                            clipboard.setPrimaryClip(clip);
                        }
                        Toast.makeText(context, "Text is copied .....", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        commentListView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_DOWN zeroes the stored up values. upX - downX is then never positive, so
                // the swipe test below cannot fire from the previous gesture's release.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = 0;
                        downX = 0;
                        upTime = 0;
                        upX = 0;

                        downTime = System.currentTimeMillis();
                        downX = event.getX();
                        downY = event.getY();

                        break;

                    case MotionEvent.ACTION_UP:
                        upTime = System.currentTimeMillis();
                        upX = event.getX();
                        upY = event.getY();

                        break;
                }

                // 뒤로가기
                if (((upTime - downTime) < 300) && (upX - downX) > 190 && Math.abs(upY - downY) < 100) {
                    CommentDialog.this.dismiss();
                }
                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });

        imb_reflash = (ImageButton) findViewById(R.id.imb_reflash);
        imb_reflash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while a refresh or send is in progress. The new empty adapter puts
                // position 0 at the top of the list, so the scroll listener starts loading from
                // offset 0. pageLoadedHandler clears istuched once that page arrives.
                if (!istuched) {
                    pagetotal = 0;
                    loaderFlag = 0;
                    istuched = true;
                    searchResults = new ArrayList<>();
                    searchResults_temp = new ArrayList<>();
                    adapter = new CommentListAdapter(context, searchResults, android_id);
                    commentListView.setAdapter(adapter);
                }
            }
        });

        sayMessageBtn = (ImageButton) findViewById(R.id.say_comment_btn);
        sayMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are swapped back before onSendClick runs, so when validation fails,
                // onSendClick can show the send button again. The emoticon selection is dropped
                // after every tap, whether or not the post went out.
                InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                imb_reflash.setVisibility(View.VISIBLE);
                sayMessageBtn.setVisibility(View.GONE);
                onSendClick();
                rr_emo.setVisibility(View.GONE);
                cleanEmoticonBackGround(0);
                sendImgUrl = "";
            }
        });
        imb_reflash.setVisibility(View.VISIBLE);
        sayMessageBtn.setVisibility(View.GONE);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    cancel();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });

        btn_comment_setting = (ImageButton) findViewById(R.id.btn_comment_setting);
        btn_comment_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the settings dialog, where the nickname and gender that onSendClick
                // requires are entered.
                CommentSettingDialog dialog = new CommentSettingDialog(context, podcastBean);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }

        });

        rr_emo = (RelativeLayout) findViewById(R.id.rr_emo);
        rr_emo.setVisibility(View.GONE);

        imb_emo = (ImageButton) findViewById(R.id.imb_emo);
        imb_emo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing the panel also clears any chosen emoticon. Opening it loads the
                // catalogue only on the first use.
                if (rr_emo.isShown()) {
                    rr_emo.setVisibility(View.GONE);
                    cleanEmoticonBackGround(0);
                    sendImgUrl = "";
                } else {
                    initEmoticon();
                    rr_emo.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_icon = (LinearLayout) findViewById(R.id.ll_icon);
    } // onCreate

    @Override
    public void onStart() {
        // Each start installs the scroll listener and a new adapter over the current
        // searchResults. The first onScroll at position 0 then triggers the first page load.
        commentListView.setOnScrollListener(new ListOnScrollListener());
        adapter = new CommentListAdapter(context, searchResults, android_id);
        commentListView.setAdapter(adapter);
    }

    // loads the next page of comments in the background
    private void loadNextCommentPage() {
        // The fetch runs off the UI thread. Results come back through pageLoadedHandler, because
        // views may only be touched on the UI thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                commentParser = new CommentJsonPaser(context);
                if (podcastBean != null) {
                    // Sends the podcast guid and the current offset as a string. For example,
                    // after two loaded pages the offset sent is "60".
                    searchResults_temp = commentParser.execute(podcastBean.getGuid(), podcastBean, pagetotal + "");
                }
                if (!internetYN && searchResults == null) {
                    System.exit(1);
                }
                pageLoadedHandler.sendEmptyMessage(0);
            }
        });

        thread.start();
    }

    private void wanntDeleteDialog() {
        // Asks before deleting. On yes, it sends the podcast title and the comment's id on a
        // background thread. It then waits one second on the calling thread before clearing the
        // list so the comments reload from offset 0.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
        String message = context.getResources().getString(R.string.delete_comment);
        String yes = context.getResources().getString(R.string.yes);
        String no = context.getResources().getString(R.string.no);
        alt_bld.setMessage(message).setCancelable(true).setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("podcastTitle", podcastBean.getTitle()));
                params.add(new BasicNameValuePair("android_id", bean.android_id));

                new Thread(new HttpSenderRunnable("http://www.podcast-service.example/statistic/deletecommentAndroid.do", params)).start();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                pagetotal = 0;
                loaderFlag = 0;
                searchResults = new ArrayList<>();
                searchResults_temp = new ArrayList<>();
                adapter = new CommentListAdapter(context, searchResults, android_id);
                commentListView.setAdapter(adapter);
            }
        }).setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alt_bld.create();

        alert.show();
    }

    private class ListOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires whenever the list's first visible row is 0, both when scrolling and when a new
            // empty adapter is laid out. The fetch starts only when loaderFlag is 0. Later
            // callbacks raise the flag until pageLoadedHandler sets it back to 0, or to 999 if the
            // page came back empty.
            if (firstVisibleItem == 0) { // reflash
                if (loaderFlag == 0) {
                    btn_comment_setting.setBackgroundResource(R.anim.settings_icon2);
                    animationDrawable(btn_comment_setting);
                    loadNextCommentPage();
                }
                loaderFlag++;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            SCROLL_STATE = scrollState;
            // Compares first-visible positions only at scroll state changes, not on every scroll
            // frame.
            if (view.getId() == commentListView.getId()) {
                final int currentFirstVisibleItem = commentListView.getFirstVisiblePosition();
                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                    mIsScrollingUp = false;
                } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                    mIsScrollingUp = true;
                }
                mLastFirstVisibleItem = currentFirstVisibleItem;
            }
        }
    }

    public void onSendClick() {
        // Guards against double sends. Each failed check clears istuched before returning, so the
        // user can fix the setting and try again. After a successful send, istuched stays set
        // until the reload finishes.
        if (!istuched) {
            istuched = true;
            String sex = "";
            String nick = "";
            try {
                nick = CommonUtil.getInstance().getProperty(db, NICK_NAME);
                // The nickname is missing if it is null, still "FIRST", or blank after trimming.
                // In each case a toast is shown and the settings dialog opens.
                if (nick == null || nick.equals("FIRST")) {
                    nick = "";
                    CommonUtil.getInstance().showToast(context, R.string.input_nick);
                    imb_reflash.setVisibility(View.GONE);
                    sayMessageBtn.setVisibility(View.VISIBLE);
                    CommentSettingDialog dialog = new CommentSettingDialog(context, podcastBean);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                    istuched = false;
                    return;
                } else {
                    nick = nick.trim();
                    if (nick == null || nick.length() == 0) {
                        CommonUtil.getInstance().showToast(context, R.string.input_nick);
                        imb_reflash.setVisibility(View.GONE);
                        sayMessageBtn.setVisibility(View.VISIBLE);
                        CommentSettingDialog dialog = new CommentSettingDialog(context, podcastBean);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                        istuched = false;
                        return;
                    }
                }

                sex = CommonUtil.getInstance().getProperty(db, "SEX");
                if (sex == null) {
                    CommonUtil.getInstance().showToast(context, R.string.input_gender);
                    CommentSettingDialog dialog = new CommentSettingDialog(context, podcastBean);
                    imb_reflash.setVisibility(View.GONE);
                    sayMessageBtn.setVisibility(View.VISIBLE);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                    istuched = false;
                    return;
                } else {
                    // Only the stored values "10" and "11" pass the gender check. Any other value,
                    // like null, sends the user to settings.
                    if (sex.equals("10") || sex.equals("11")) {

                    } else {
                        CommonUtil.getInstance().showToast(context, R.string.input_gender);
                        CommentSettingDialog dialog = new CommentSettingDialog(context, podcastBean);
                        imb_reflash.setVisibility(View.GONE);
                        sayMessageBtn.setVisibility(View.VISIBLE);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                        istuched = false;
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String comment = et_message.getText().toString().trim();
            String commentTxt = "";
            // Sends nothing when there is neither text nor an emoticon. Only the guard is
            // released.
            if ((comment == null || comment.length() == 0) && (sendImgUrl == null || sendImgUrl.equals(""))) {
                istuched = false;
            } else {
                // The text and the image URL together are capped below 1000 characters. For
                // example, a 60-character URL with a 980-character comment totals 1040, so the
                // comment is cut to 939 characters.
                if (comment.length() + sendImgUrl.length() >= 1000) {
                    comment = comment.substring(0, 999 - sendImgUrl.length());
                }
                commentTxt = comment;

                String stNickName = nick;

                // Nicknames of 50 or more characters are cut to their first 49.
                if (stNickName.length() >= 50) {
                    stNickName = stNickName.substring(0, 49);
                }

                String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // An emoticon URL, if chosen, goes in front of the text, separated by one space.
                if (sendImgUrl != null && !sendImgUrl.equals("")) {
                    commentTxt = sendImgUrl + " " + commentTxt;
                }
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("nickName", stNickName));
                params.add(new BasicNameValuePair("android_id", android_id));
                params.add(new BasicNameValuePair("podcastStars", sex));
                params.add(new BasicNameValuePair("podcastTitle", podcastBean.getTitle()));
                params.add(new BasicNameValuePair("comment", commentTxt));

                // Posts the comment on a background thread. It then clears the input, starts the
                // busy animation and schedules the list reset 1500 ms later.
                new Thread(new HttpSenderRunnable("http://www.comment-service.example/statistic/commentinsert.do", params)).start();

                et_message.setText("");
                btn_comment_setting.setBackgroundResource(R.anim.settings_icon2);
                animationDrawable(btn_comment_setting);
                commentAddedHandler.sendEmptyMessageDelayed(1, 1500);
            }
        }
    }

    private void animationDrawable(View... aniViews) {
        for (View tempView : aniViews) {
            // The view's background must already be an AnimationDrawable, which callers set just
            // before this call. The start is posted to the view's queue, so it runs after the
            // background change has been applied.
            final AnimationDrawable animation = (AnimationDrawable) tempView.getBackground();
            tempView.post(new Runnable() {
                public void run() {
                    animation.start();
                }
            });
        }
    }

    // BUILD emoticon
    // xml parser

    private List<EmoticonNONbean> emoticonList = new ArrayList<EmoticonNONbean>();
    /**
     * keyMap maps each category key to the image URL of its navigation icon. keyList holds the
     * same keys, sorted, and sets the order of the navigation bar.
     */
    private Map<String, String> keyMap = new HashMap<String, String>();
    private ArrayList<String> keyList = new ArrayList<String>();

    /**
     * URL of the selected emoticon. An empty string means none is selected.
     */
    private String sendImgUrl = "";

    @SuppressLint("HandlerLeak")
    private Handler emoticonHandler = new Handler() {
        public void handleMessage(Message msg) {
            buildNaviationKenu();
            buildCategory(keyList.get(0));
        }
    };
    private LinearLayout ll_icon;

    private void initEmoticon() {
        // Parses only while the list is empty, so the catalogue is fetched once per dialog.
        // Parsing runs in the background, and the views are built through emoticonHandler.
        if (emoticonList == null || emoticonList.size() == 0) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    EmoticonXmlpaser paser = new EmoticonXmlpaser(context);
                    paser.execute();
                    emoticonList = paser.getList();
                    keyMap = paser.getKeyMap();
                    keyList = new ArrayList<String>(keyMap.keySet());
                    Collections.sort(keyList);

                    emoticonHandler.sendEmptyMessage(0);
                }
            });

            thread.start();
        }
    }

    private void buildNaviationKenu() {

        // Adds one 35 dp square icon per category, with 20 px side margins, to ll_icon. Each icon
        // captures its own key, so a tap clears the grid and shows that category.
        for (String tempKey : keyList) {
            final ImageView naviImageView = new ImageView(context);
            int px = (int) CommonUtil.getInstance().convertDpToPixel(35.0f, context);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(px, px);
            naviImageView.setLayoutParams(param);

            ViewGroup.MarginLayoutParams mParams = new ViewGroup.MarginLayoutParams(
                    naviImageView.getLayoutParams());
            mParams.setMargins(20, 0, 20, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    mParams);
            naviImageView.setLayoutParams(layoutParams);
            Picasso.with(context).load(keyMap.get(tempKey)).fit().placeholder(R.drawable.imgloading)
                    .into(naviImageView);
            ll_icon.addView(naviImageView);
            naviImageView.setOnClickListener(new View.OnClickListener() {
                public String uniqeKey = tempKey;

                //버튼 클릭했을 때
                public void onClick(View view) {
                    cleanEmoCategoryALL();
                    //카테고리별 이미지 불러오는 부분
                    buildCategory(uniqeKey);
                }
            });
        }
    }

    private void buildCategory(String key) {
        // The grid is the fixed buttons imb_icon1 through imb_icon40, looked up by name. Button i
        // shows item i-1 of the category. When a category has fewer items, the lookup runs past
        // the end and the rest of the buttons are hidden: with 25 items, buttons 26 to 40 are
        // hidden. Items past the 40th are not shown.
        List<EmoticonNONbean> result = selectEmoType(key);
        for (int i = 1; i <= 40; i++) {
            int layoutID = context.getResources().getIdentifier("imb_icon" + i, "id", context.getPackageName());
            ImageButton emoBtn = (ImageButton) findViewById(layoutID);
            try {
                final String tempUrl = result.get(i - 1).url;
                Picasso.with(context).load(tempUrl).fit()
                        .placeholder(R.drawable.imgloading).into(emoBtn);

                emoBtn.setOnClickListener(new View.OnClickListener() {
                    public String url = tempUrl;

                    public void onClick(View view) {
                        // Tapping the selected emoticon again unselects it. Tapping another one
                        // selects it, clears every other highlight and shows the send button, so
                        // an image can be sent without text.
                        if (sendImgUrl.equals(url.trim())) {
                            view.setBackgroundResource(R.drawable.thumb_transparent);
                            sendImgUrl = "";
                        } else {
                            view.setBackgroundResource(R.drawable.ok);
                            sendImgUrl = url.trim();
                            cleanEmoticonBackGround(view.getId());
                            imb_reflash.setVisibility(View.GONE);
                            sayMessageBtn.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } catch (IndexOutOfBoundsException e) {
                emoBtn.setVisibility(View.GONE);
            }
        }
    }

    private List<EmoticonNONbean> selectEmoType(String categoryKey) {
        List<EmoticonNONbean> result = new ArrayList<EmoticonNONbean>();
        // Keeps the catalogue order and returns only the entries whose category key matches.
        for (EmoticonNONbean temp : emoticonList) {
            if (temp.categoryKey.equals(categoryKey))
                result.add(temp);
        }
        return result;
    }

    /**
     * Clears the highlight on every grid button except the one with the given id. Passing 0
     * matches no button, so all highlights are cleared.
     */
    private void cleanEmoticonBackGround(int id) {
        for (int i = 1; i <= 40; i++) {
            int layoutID = context.getResources().getIdentifier("imb_icon" + i, "id", context.getPackageName());
            ImageButton emoBtn = (ImageButton) findViewById(layoutID);
            if (id != layoutID) {
                emoBtn.setBackgroundResource(R.drawable.thumb_transparent);
            }
        }
    }

    private void cleanEmoCategoryALL() {
        // Restores all 40 buttons to visible and blank. A category with more icons than the one
        // before it then has no buttons left hidden.
        for (int i = 1; i <= 40; i++) {
            int layoutID = context.getResources().getIdentifier("imb_icon" + i, "id", context.getPackageName());
            ImageButton emoBtn = (ImageButton) findViewById(layoutID);
            emoBtn.setBackgroundResource(R.drawable.thumb_transparent);
            emoBtn.setImageResource(R.drawable.thumb_transparent);
            emoBtn.setVisibility(View.VISIBLE);
        }
    }
}
